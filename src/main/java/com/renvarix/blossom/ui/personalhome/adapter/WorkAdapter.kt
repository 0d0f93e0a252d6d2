/*
 * Shows a user's posts in item_work rows: a cover from the first entry of the JSON-encoded
 * postImages, the author's avatar and name, the content, the like count and a like icon colored by
 * likeFlag. Like taps go to mOnLikeListener along with the icon and the bound position. The
 * listener is read at click time and may be null, in which case taps are ignored.
 */
package com.renvarix.blossom.ui.personalhome.adapter

import android.text.Html
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.personalhome.bean.UserFlowerBean.DataBean
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.ImageLoad
import com.renvarix.blossom.utils.NumUtils
import com.renvarix.blossom.view.IconFontTextView

import java.util.ArrayList

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

import org.json.JSONArray

class WorkAdapter(data: List<DataBean>) : BaseByRecyclerViewAdapter<DataBean, BaseByViewHolder<DataBean>>(data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<DataBean> {
        return MyHolder(parent, R.layout.item_work)
    }

    /**
     * Public, and also settable through setOnLikeListener; both paths write this same field.
     */
    var mOnLikeListener: OnLikeListener? = null

    inner class MyHolder(parent: ViewGroup, layoutId: Int) : BaseByViewHolder<DataBean>(parent, layoutId) {
        override fun onBaseBindView(holder: BaseByViewHolder<DataBean>, bean: DataBean, position: Int) {
            holder.setText(R.id.tv_likecount, NumUtils.numberFilter(bean.likeNum))
            // postImages holds JSON array text, and the JSONArray constructor throws JSONException
            // if that text is malformed. Each element is turned into a string and only the first
            // becomes the cover, prefixed with the file host. For ["a.jpg","b.jpg"] the cover
            // loads from the host plus "a.jpg".
            if (!bean.postImages.isNullOrEmpty()) {
                val imageList = ArrayList<String>()
                val jsonArray = JSONArray(bean.postImages)
                for (i in 0 until jsonArray.length()) {
                    imageList.add(jsonArray.get(i).toString())
                }
                // If the array is empty, or postImages is null or empty, no cover load starts for
                // this bind.
                if (imageList.isNotEmpty()) {
                    ImageLoad.loadIntoUseFitWidth(holder.getView<ImageView>(R.id.iv_cover).context,
                            "https://files.example/" + imageList[0], R.mipmap.icon_white, holder.getView<ImageView>(R.id.iv_cover))
                }
            }
            // A missing postUserHeadPic counts as empty. Full https URLs load directly, and other
            // values are prefixed with the file host.
            if (bean.postUserHeadPic.orEmpty().startsWith("https://")) {
                Glide.with(holder.getView<ImageView>(R.id.iv_icon).context).load(bean.postUserHeadPic).apply(RequestOptions.circleCropTransform()).into(holder.getView<ImageView>(R.id.iv_icon))
            } else {
                Glide.with(holder.getView<ImageView>(R.id.iv_icon).context).load("https://files.example/" + bean.postUserHeadPic).apply(RequestOptions.circleCropTransform()).into(holder.getView<ImageView>(R.id.iv_icon))
            }
            holder.setText(R.id.tv_nickname, Html.fromHtml(HtmlUtils.replace(bean.postUserName)))
            holder.setText(R.id.tv_content, Html.fromHtml(HtmlUtils.replace(bean.postContent)))
            val icon = holder.getView<IconFontTextView>(R.id.iv_like)
            // Only a likeFlag of 1 gets the highlight color, and any other value gets white. The
            // state is shown by the icon-font view's text color rather than by an image.
            if (bean.likeFlag == 1) {
                icon.setTextColor(icon.context.resources.getColor(R.color.color_FF0041))
            } else {
                icon.setTextColor(icon.context.resources.getColor(R.color.colorWhite))
            }
            // The listener receives the icon itself, so the caller can recolor it directly,
            // together with the position from this bind.
            icon.setOnClickListener {
                mOnLikeListener?.onLike(icon, position)
            }
        }
    }

    interface OnLikeListener {
        fun onLike(icon: IconFontTextView, position: Int)
    }

    fun setOnLikeListener(onLikeListener: OnLikeListener) {
        mOnLikeListener = onLikeListener
    }
}
