package com.renvarix.blossom.ui.personalhome.activity

import com.renvarix.blossom.ui.personalhome.bean.AddReplyBean

import rxhttp.wrapper.parse.SimpleParser

/**
 * 回复Parser
 */
class ReplyPostParser : SimpleParser<AddReplyBean>()
