/*
 * Declares an rxhttp SimpleParser typed to LikeUserBean, adding no behavior.
 */
package com.renvarix.blossom.ui.personalhome.activity

import com.renvarix.blossom.ui.personalhome.bean.LikeUserBean

import rxhttp.wrapper.parse.SimpleParser

class LikeUserParser : SimpleParser<LikeUserBean>()
