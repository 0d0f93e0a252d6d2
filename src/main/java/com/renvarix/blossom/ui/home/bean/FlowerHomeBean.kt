/*
 * Carries a status code, a message, an untyped basePageInfo and an optional list of posts, each
 * with its author, title, content, images, time, counts and two like flags.
 */
package com.renvarix.blossom.ui.home.bean

class FlowerHomeBean {

    /**
     * postUserName : 花助手
     * postUserId : 4
     * postTitle : 春意盎然
     * postContent : 什么都好，就是钱不够。
     * postId : 1
     * replyNum : 0
     * likeNum : 1
     */
    var code: Int = 0
    var message: String? = null
    var basePageInfo: Any? = null
    var data: List<DataBean>? = null

    class DataBean {
        var postUserName: String? = null
        var postUserId: Int = 0
        var postTitle: String? = null
        var postImages: String? = null
        var postContent: String? = null
        var postTime: String? = null
        var postId: Int = 0
        var replyNum: Int = 0    //评论个数
        var likeNum: Int = 0            //点赞个数
        var postUserHeadPic: String? = null
        var userLikeFlag: Int = 0
        /**
         * Each Int here starts at 0 and each String at null until it is set.
         */
        var likeFlag: Int = 0
    }
}
