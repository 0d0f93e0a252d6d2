/*
 * Declares an rxhttp SimpleParser typed to LikePostBean, adding no behavior.
 */
package com.renvarix.blossom.ui.personalhome.activity

import com.renvarix.blossom.ui.home.bean.LikePostBean

import rxhttp.wrapper.parse.SimpleParser

class CancelLikePostParser : SimpleParser<LikePostBean>()
