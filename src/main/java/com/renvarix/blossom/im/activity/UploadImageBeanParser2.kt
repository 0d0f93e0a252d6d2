package com.renvarix.blossom.im.activity

import com.renvarix.blossom.ui.issueflower.bean.UploadImageBean
import rxhttp.wrapper.parse.SimpleParser

/**
 * Does the same parsing as UploadImageBeanParser1, into UploadImageBean.
 */
class UploadImageBeanParser2:SimpleParser<UploadImageBean>()
