/*
 * An RxHttp SimpleParser that produces SpuDetailBean and adds no behaviour.
 */
package com.renvarix.blossom.ui.service.activity

import com.renvarix.blossom.ui.service.bean.SpuDetailBean

import rxhttp.wrapper.parse.SimpleParser

class SpuDetailParser : SimpleParser<SpuDetailBean>() {
}
