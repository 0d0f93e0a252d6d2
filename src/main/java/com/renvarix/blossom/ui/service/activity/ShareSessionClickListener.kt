/*
 * Shares the current product to the "WXSceneSession" scene of WX_Share. It builds a JSON map with
 * type "spu" and the numeric spuId taken from the activity's intent, encrypts that JSON with
 * AesUtil, and sends it together with a title and the product's small picture.
 */
package com.renvarix.blossom.ui.service.activity

import android.text.Html
import android.view.View

import com.google.gson.Gson
import com.renvarix.blossom.utils.AesUtil
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.wxapi.utils.WX_Share

class ShareSessionClickListener : View.OnClickListener {
    private val owner: ShowShareDialogListener

    constructor(owner: ShowShareDialogListener) {
        this.owner = owner
    }

    override fun onClick(v: View?) {
        val productId = owner.activity.intent.getStringExtra("spuId") as String
        // toInt throws if the extra is not a decimal integer such as "12a", and a missing extra
        // already fails at the cast on the line above.
        val map = mapOf(Pair("type", "spu"), Pair("spuId", productId.toInt()))
        val json = Gson().toJson(map)
        val encrypt = AesUtil.getInstance().encrypt(json)
        owner.activity.spuDetail!!.let {
            // The title puts the product title, turned from HTML into plain text, inside fixed
            // wording. When the small picture is null, return@let leaves the block and nothing is
            // shared.
            WX_Share.share(
                owner.activity,
                "好物推荐，（" + Html.fromHtml(HtmlUtils.replace(it.data?.spu?.spuTitle)) + "）你值得拥有～",
                "",
                it.data?.spu?.spuSmallPic ?: return@let,
                encrypt,
                "WXSceneSession"
            )
        }
    }
}
