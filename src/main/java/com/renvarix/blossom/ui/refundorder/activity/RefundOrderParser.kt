/*
 * Parses the refund request's reply into a RefundOrderBean for RefundOrderActivity.
 */
package com.renvarix.blossom.ui.refundorder.activity

import com.renvarix.blossom.ui.refundorder.bean.RefundOrderBean

import rxhttp.wrapper.parse.SimpleParser

class RefundOrderParser : SimpleParser<RefundOrderBean>()
