/*
 * Parses the common-problem response into a CommonProblemBean through RxHttp's SimpleParser.
 */
package com.renvarix.blossom.ui.commonproblem.activity

import com.renvarix.blossom.ui.commonproblem.bean.CommonProblemBean

import rxhttp.wrapper.parse.SimpleParser

class CommonProblemParser : SimpleParser<CommonProblemBean>()
