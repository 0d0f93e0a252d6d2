/*
 * Reuses RxHttp's SimpleParser to turn responses into OrderPrepayIdBean objects, adding nothing.
 */
package com.renvarix.blossom.ui.orderlist.activity

import com.renvarix.blossom.ui.orderlist.bean.OrderPrepayIdBean
import rxhttp.wrapper.parse.SimpleParser

class OrderPrepayIdParser :SimpleParser<OrderPrepayIdBean>()
