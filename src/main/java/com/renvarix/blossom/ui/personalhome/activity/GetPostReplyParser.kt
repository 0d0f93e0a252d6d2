/*
 * Declares an rxhttp SimpleParser typed to ReplyListBean, adding no behavior.
 */
package com.renvarix.blossom.ui.personalhome.activity

import com.renvarix.blossom.ui.personalhome.bean.ReplyListBean

import rxhttp.wrapper.parse.SimpleParser

class GetPostReplyParser : SimpleParser<ReplyListBean>()
