package com.renvarix.blossom.ui.issueflower.bean

/**
 * One tile of an image grid; an empty url is the add tile, progress 100 means uploaded.
 */
class ImageBean(var url: String?, var progress: Int)
