/*
 * Declares an rxhttp SimpleParser typed to SubReplyBean, adding no behavior.
 */
package com.renvarix.blossom.ui.personalhome.activity

import com.renvarix.blossom.ui.personalhome.bean.SubReplyBean

import rxhttp.wrapper.parse.SimpleParser

class GetSubReplyParser : SimpleParser<SubReplyBean>()
