package com.renvarix.blossom.ui.personalhome.activity

import com.renvarix.blossom.ui.personalhome.bean.LikeUserBean

import rxhttp.wrapper.parse.SimpleParser

/**
 * 不喜欢用户Parser
 */
class UnLikeUserParser : SimpleParser<LikeUserBean>()
