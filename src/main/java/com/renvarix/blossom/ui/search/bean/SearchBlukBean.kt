/*
 * Search reply: a page of items, each with spu and group ids, title, small picture, an Int price,
 * finish count, owner avatar and nickname, and current and total counts.
 */
package com.renvarix.blossom.ui.search.bean

class SearchBlukBean {

    var basePageInfo: Any? = null
    var code: Int = 0
    var message: String? = null
    var data: List<DataBean>? = null

    class DataBean {

        var spuId: Int = 0
        var groupId: Int = 0
        var spuTitle: String? = null
        var spuSmallPic: String? = null
        var price: Int = 0
        var finishCount: Int = 0
        var userHeadPic: String? = null
        var userNickName: String? = null
        var curCount: Int = 0
        var totalCount: Int = 0
    }
}
