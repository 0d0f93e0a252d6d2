/*
 * Reuses RxHttp's SimpleParser to turn responses into OrderDetailBean objects, adding nothing.
 */
package com.renvarix.blossom.ui.orderlist.activity

import com.renvarix.blossom.ui.orderlist.bean.OrderDetailBean
import rxhttp.wrapper.parse.SimpleParser

class OrderDetailParser :SimpleParser<OrderDetailBean>()
