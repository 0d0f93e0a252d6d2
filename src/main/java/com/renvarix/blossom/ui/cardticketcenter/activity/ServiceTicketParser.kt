/*
 * Parses a ticket query reply into ServiceTicketBean via RxHttp's SimpleParser.
 */
package com.renvarix.blossom.ui.cardticketcenter.activity

import com.renvarix.blossom.ui.cardticketcenter.bean.ServiceTicketBean

import rxhttp.wrapper.parse.SimpleParser

class ServiceTicketParser : SimpleParser<ServiceTicketBean>()
