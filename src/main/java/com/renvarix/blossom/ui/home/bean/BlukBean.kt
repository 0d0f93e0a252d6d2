package com.renvarix.blossom.ui.home.bean

/**
 * Group buys from /app/merchantSpu/searchGroupBuy; data stays null when the response has no list.
 */
class BlukBean {
    var code: Int = 0
    var message: String? = null
    var basePageInfo: Any? = null
    var data: List<DataBean>? = null

    class DataBean {
        var spuId: Int = 0
        var groupId: Int = 0
        var spuSmallPic: String? = null
        var spuTitle: String? = null
        var price: Int = 0//价格，单位分
        var finishCount: Int = 0//已拼数
        var userHeadPic: String? = null//发起人头像
        var joinHeadPics: List<String>? = null//参团人头像
        var userNickName: String? = null
        var curCount: Int = 0
        var totalCount: Int = 0
    }
}
