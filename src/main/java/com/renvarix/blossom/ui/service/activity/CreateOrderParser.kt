/*
 * An RxHttp SimpleParser that yields CreateOrderBean and adds no behaviour of its own.
 */
package com.renvarix.blossom.ui.service.activity

import com.renvarix.blossom.ui.service.bean.CreateOrderBean

import rxhttp.wrapper.parse.SimpleParser

class CreateOrderParser : SimpleParser<CreateOrderBean>() {
    
}
