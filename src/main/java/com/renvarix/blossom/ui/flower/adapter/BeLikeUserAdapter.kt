/*
 * Binds a list of LikeUserBean.DataBean entries into item_likeuser rows, each with a
 * circle-cropped avatar, an HTML-rendered nickname and signature, and a follow button. Each bind
 * sets the button's label and background from hgFlag. It also routes the button's click to the
 * adapter-wide mOnLikeListener. Clicks do nothing until the host calls setOnLikeListener.
 */
package com.renvarix.blossom.ui.flower.adapter

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.flower.bean.LikeUserBean
import com.renvarix.blossom.utils.HtmlUtils
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

/**
 * 点赞的人
 */
class BeLikeUserAdapter(data: List<LikeUserBean.DataBean>) : BaseByRecyclerViewAdapter<LikeUserBean.DataBean, BaseByViewHolder<LikeUserBean.DataBean>>(data) {

    /**
     * Every view type gets the same holder and layout, so viewType is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<LikeUserBean.DataBean> {
        return MyHolder(parent, R.layout.item_likeuser)
    }


    inner class MyHolder(viewGroup: ViewGroup?, layoutId: Int) : BaseByViewHolder<LikeUserBean.DataBean>(viewGroup, layoutId) {

        /**
         * Runs for new and recycled holders alike. Every branch below therefore sets both the text
         * and the background of tv_like, so nothing carries over from the previous item.
         */
        override fun onBaseBindView(holder: BaseByViewHolder<LikeUserBean.DataBean>, bean: LikeUserBean.DataBean, position: Int) {
            // 头像
            if (bean.userHeadPic!!.startsWith("https://")) {
                Glide.with(holder.getView<View>(R.id.iv_head).context).load(bean.userHeadPic)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.getView(R.id.iv_head) as ImageView)
            } else {
                // Any other value is treated as a relative path and prefixed with the image host.
                Glide.with(holder.getView<View>(R.id.iv_head).context).load("https://images.example/" + bean.userHeadPic)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.getView(R.id.iv_head) as ImageView)
            }

            // 昵称
            holder.setText(R.id.tv_nickname, Html.fromHtml(HtmlUtils.replace(bean.userNickName)))
            // 内容
            if(bean.userSignature != null && bean.userSignature!!.isNotEmpty() && bean.userSignature != "null"){
                // The signature is shown only when it is non-null, non-empty and not the literal
                // text "null". It goes through HtmlUtils.replace before Html.fromHtml.
                holder.setText(R.id.tv_content, Html.fromHtml(HtmlUtils.replace(bean.userSignature)))
            }else{
                // null, "" and "null" all fall through to this fixed placeholder text.
                holder.setText(R.id.tv_content, "这个人很懒，还没有签名。")
            }

            // hgFlag 0 gives the plain follow label on button_circle_shape. Any other value, such
            // as 1 or 2, gives the mutual label on the gray shape.
            if (bean.hgFlag == 0) {
                holder.setText(R.id.tv_like, "关注")
                (holder.getView(R.id.tv_like) as TextView).setBackgroundResource(R.drawable.button_circle_shape)
            } else {
                holder.setText(R.id.tv_like, "互相关注")
                (holder.getView(R.id.tv_like) as TextView).setBackgroundResource(R.drawable.button_login_shape_gray)
            }

            (holder.getView(R.id.tv_like) as TextView).setOnClickListener {

                // 处理的是点赞
                mOnLikeListener?.onLike(holder.getView(R.id.tv_like) as TextView, position)
            }
        }
    }

    /**
     * Shared by all rows and null until setOnLikeListener is called. While it is null, the ?. call
     * in the click handler drops taps.
     */
    var mOnLikeListener: BeLikeUserAdapter.OnLikeListener? = null

    fun setOnLikeListener(onLikeListener: BeLikeUserAdapter.OnLikeListener) {
        this.mOnLikeListener = onLikeListener
    }

    /**
     * Receives the tapped tv_like view and the position captured when that row was bound.
     */
    interface OnLikeListener {
        fun onLike(textView : TextView,position: Int)
    }

}
