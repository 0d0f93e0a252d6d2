/*
 * Reuses RxHttp's SimpleParser to turn responses into DeleteOrderBean objects, adding nothing.
 */
package com.renvarix.blossom.ui.orderlist.activity

import com.renvarix.blossom.ui.orderlist.bean.DeleteOrderBean
import rxhttp.wrapper.parse.SimpleParser

class DeleteOrderParser: SimpleParser<DeleteOrderBean>()
