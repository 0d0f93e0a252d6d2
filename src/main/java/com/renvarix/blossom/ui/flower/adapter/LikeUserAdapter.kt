/*
 * Binds LikeUserBean.DataBean entries into item_likeuser rows with the same avatar, nickname and
 * signature rules as the be-liked list. The follow button here depends on two inputs, isLike and
 * hgFlag, rather than hgFlag alone. Each bind resets the button's label and background. The click
 * is then forwarded with the bound position to mOnLikeListener, which setOnLikeListener supplies.
 * Without a listener, taps do nothing.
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
class LikeUserAdapter(data: List<LikeUserBean.DataBean>) : BaseByRecyclerViewAdapter<LikeUserBean.DataBean, BaseByViewHolder<LikeUserBean.DataBean>>(data) {

    /**
     * All view types share one holder and layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<LikeUserBean.DataBean> {
        return MyHolder(parent, R.layout.item_likeuser)
    }


    inner class MyHolder(viewGroup: ViewGroup?, layoutId: Int) : BaseByViewHolder<LikeUserBean.DataBean>(viewGroup, layoutId) {

        /**
         * Every bind, including one for a recycled holder, rewrites the avatar, texts and follow
         * button.
         */
        override fun onBaseBindView(holder: BaseByViewHolder<LikeUserBean.DataBean>, bean: LikeUserBean.DataBean, position: Int) {

            // 头像
            if (bean.userHeadPic!!.startsWith("https://")) {
                Glide.with(holder.getView<View>(R.id.iv_head).context).load(bean.userHeadPic)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.getView(R.id.iv_head) as ImageView)
            } else {
                // Anything else is treated as relative and prefixed with the image host.
                Glide.with(holder.getView<View>(R.id.iv_head).context).load("https://images.example/" + bean.userHeadPic)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.getView(R.id.iv_head) as ImageView)
            }

            // 昵称
            holder.setText(R.id.tv_nickname, Html.fromHtml(HtmlUtils.replace(bean.userNickName)))
            // 内容
            if(bean.userSignature != null && bean.userSignature!!.isNotEmpty() && bean.userSignature != "null"){
                // Shown only for a signature that is non-null, non-empty and not the text "null".
                holder.setText(R.id.tv_content, Html.fromHtml(HtmlUtils.replace(bean.userSignature)))
            }else{
                // The placeholder covers all three empty forms.
                holder.setText(R.id.tv_content, "这个人很懒，还没有签名。")
            }

            // There are four cases. isLike with hgFlag 0 shows 已关注, and isLike with any other
            // hgFlag shows 互相关注. Without isLike, hgFlag 0 shows 关注 and any other value shows 互相关注.
            // Only the last-but-one case uses button_circle_shape; the other three use the gray
            // shape.
            if (bean.isLike) {
                if(bean.hgFlag == 0){
                    holder.setText(R.id.tv_like, "已关注")
                    (holder.getView(R.id.tv_like) as TextView).setBackgroundResource(R.drawable.button_login_shape_gray)
                }else{
                    holder.setText(R.id.tv_like, "互相关注")
                    (holder.getView(R.id.tv_like) as TextView).setBackgroundResource(R.drawable.button_login_shape_gray)
                }

            } else {
                if (bean.hgFlag == 0) {
                    holder.setText(R.id.tv_like, "关注")
                    (holder.getView(R.id.tv_like) as TextView).setBackgroundResource(R.drawable.button_circle_shape)
                } else {
                    holder.setText(R.id.tv_like, "互相关注")
                    (holder.getView(R.id.tv_like) as TextView).setBackgroundResource(R.drawable.button_login_shape_gray)
                }
            }

            (holder.getView(R.id.tv_like) as TextView).setOnClickListener {

                // 处理的是点赞
                mOnLikeListener?.onLike(holder.getView(R.id.tv_like) as TextView, position)
            }
        }
    }

    /**
     * Null until setOnLikeListener is called. While it is null, the ?. call drops clicks.
     */
    var mOnLikeListener: LikeUserAdapter.OnLikeListener? = null

    fun setOnLikeListener(onLikeListener: LikeUserAdapter.OnLikeListener) {
        this.mOnLikeListener = onLikeListener
    }

    /**
     * Called with the tapped tv_like view and the row position captured at bind time.
     */
    interface OnLikeListener {
        fun onLike(textView : TextView,position: Int)
    }

}
