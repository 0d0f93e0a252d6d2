package com.renvarix.blossom.ui.issueflower.bean

/**
 * One tile of the post image grid. An empty url is the add tile; progress is 0 when picked, 50
 * while uploading and 100 when uploaded.
 */
class PostImageBean(var url: String?, var fileId: String, var progress: Int)
