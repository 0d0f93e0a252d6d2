package com.renvarix.blossom.ui.login.activity

import com.renvarix.blossom.ui.splash.bean.WechatLoginBean1

import rxhttp.wrapper.parse.SimpleParser

/**
 * Subclassing fixes the type argument so the parser can read WechatLoginBean1 from its superclass.
 */
class LoginParser : SimpleParser<WechatLoginBean1>()
