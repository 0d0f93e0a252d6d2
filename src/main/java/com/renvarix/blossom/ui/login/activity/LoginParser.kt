package com.renvarix.blossom.ui.login.activity

import com.renvarix.blossom.ui.splash.bean.LoginResponseBean

import rxhttp.wrapper.parse.SimpleParser

/**
 * Subclassing fixes the type argument so the parser can read LoginResponseBean from its superclass.
 */
class LoginParser : SimpleParser<LoginResponseBean>()
