/*
 * Binds LikePostBean.DataBean posts into item_work cards. Each card shows a cover taken from the
 * first entry of the post's JSON image array, a circle-cropped author avatar, HTML-rendered
 * nickname and content, and a heart icon colored by likeFlag. Taps on the icon go to
 * mOnLikeListener with the bound position. The adapter changes no data itself on a click, so the
 * icon's color only changes when the row is bound again.
 */
package com.renvarix.blossom.ui.flower.adapter

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.flower.bean.LikePostBean
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.ImageLoad
import com.renvarix.blossom.view.IconFontTextView
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder
import org.json.JSONArray

/**
 * 点赞的朋友圈
 */
class LikePostAdapter(data: List<LikePostBean.DataBean>) : BaseByRecyclerViewAdapter<LikePostBean.DataBean, BaseByViewHolder<LikePostBean.DataBean>>(data) {

    /**
     * One layout serves all view types.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<LikePostBean.DataBean> {
        return MyHolder(parent, R.layout.item_work)
    }


    inner class MyHolder(viewGroup: ViewGroup?, layoutId: Int) : BaseByViewHolder<LikePostBean.DataBean>(viewGroup, layoutId) {

        /**
         * Called for recycled holders as well, so the cover, texts and icon color are all set
         * again on every bind.
         */
        override fun onBaseBindView(holder: BaseByViewHolder<LikePostBean.DataBean>, bean: LikePostBean.DataBean, position: Int) {

            // 取一张背景图
            val images = ArrayList<String>()
            // postImages holds JSON array text, for example ["a.jpg","b.jpg"], which yields two
            // entries. Text that is not a JSON array makes the JSONArray constructor throw
            // JSONException.
            if(bean.postImages != null && bean.postImages!!.isNotEmpty()){
                val jsonArray = JSONArray(bean.postImages)
                for (i in 0 until jsonArray.length()) {
                    // get(i).toString() turns numbers or nested values into text as well as plain
                    // strings, so images gets one string per array entry.
                    images.add(jsonArray.get(i).toString())
                }
            }
            // "[]" passes the non-empty check above but yields no entries, so like a null or
            // empty postImages it clears the cover a recycled row showed before.
            if (images.isNotEmpty()) {
                // Only the first image becomes the cover, scaled to fit width, with icon_white
                // as placeholder.
                ImageLoad.loadIntoUseFitWidth(holder.getView<View>(R.id.iv_cover).context, "https://images.example/" + images[0], R.mipmap.icon_white, holder.getView(R.id.iv_cover) as ImageView)
            } else {
                // Clearing cancels any pending Glide request on the view, so a late load for an
                // earlier item cannot land on this row. setImageDrawable(null) then leaves it
                // blank.
                Glide.with(holder.getView<View>(R.id.iv_cover).context).clear(holder.getView<View>(R.id.iv_cover))
                (holder.getView<View>(R.id.iv_cover) as ImageView).setImageDrawable(null)
            }

            // 头像
            Glide.with(holder.getView<View>(R.id.iv_icon).context).load("https://images.example/" + bean.postUserHeadPic)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.getView(R.id.iv_icon) as ImageView)

            // 昵称
            holder.setText(R.id.tv_nickname, Html.fromHtml(HtmlUtils.replace(bean.postUserNickName)))
            // Post content takes the same HtmlUtils.replace then Html.fromHtml path as the
            // nickname, so markup in it renders as styled text.
            holder.setText(R.id.tv_content, Html.fromHtml(HtmlUtils.replace(bean.postContent)))
            // iv_like is an IconFontTextView, so the heart is a glyph and the liked state is shown
            // by text color.
            val textView: IconFontTextView = holder.getView(R.id.iv_like) as IconFontTextView
            // likeFlag 1 paints the icon color_FF0041. Any other value resets it to white, which a
            // recycled row that was previously liked needs.
            if (bean.likeFlag == 1) {
                textView.setTextColor(textView.context.resources.getColor(R.color.color_FF0041))
            } else {
                textView.setTextColor(textView.context.resources.getColor(R.color.colorWhite))
            }
            // Each bind replaces the previous listener, so the captured position is the one from
            // this bind.
            textView.setOnClickListener {
                // 处理的是点赞
                if(mOnLikeListener != null){
                    mOnLikeListener!!.onLike(textView, position)
                }
            }
        }
    }

    /**
     * Null until setOnLikeListener is called. The null check in the click handler turns taps into
     * no-ops until then.
     */
    var mOnLikeListener: LikePostAdapter.OnLikeListener? = null

    fun setOnLikeListener(onLikeListener: LikePostAdapter.OnLikeListener) {
        this.mOnLikeListener = onLikeListener
    }

    /**
     * Implementations get the icon view itself along with the bound position.
     */
    interface OnLikeListener {
        fun onLike(iconFontTextView: IconFontTextView,position: Int)
    }

}
