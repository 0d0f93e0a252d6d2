package com.renvarix.blossom.ui.personalhome.activity

import com.renvarix.blossom.ui.personalhome.bean.LikeUserBean

import rxhttp.wrapper.parse.SimpleParser

/**
 * 举报帖子 Parser
 */
class ReportViewPostParser : SimpleParser<LikeUserBean>()
