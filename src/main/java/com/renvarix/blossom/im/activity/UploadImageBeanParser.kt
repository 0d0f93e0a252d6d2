/*
 * Declares an RxHttp SimpleParser that parses responses into UploadImageBean.
 */
package com.renvarix.blossom.im.activity

import com.renvarix.blossom.ui.issueflower.bean.UploadImageBean
import rxhttp.wrapper.parse.SimpleParser

class UploadImageBeanParser:SimpleParser<UploadImageBean>()
