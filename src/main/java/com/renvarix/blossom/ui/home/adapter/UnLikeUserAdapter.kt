/*
 * Lists users who follow the current user, each with a round avatar, a nickname and a follow
 * button whose text and background depend on whether the follow is mutual. Taps on that button go
 * to an OnLikeListener set through setOnLikeListener. The listener also receives the label and tip
 * views and the row position, so the caller can update that row in place.
 */
package com.renvarix.blossom.ui.home.adapter

import android.text.Html
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.home.bean.UnLikeUserBean
import com.renvarix.blossom.utils.HtmlUtils
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class UnLikeUserAdapter(data: MutableList<UnLikeUserBean.DataBean>) :
    BaseByRecyclerViewAdapter<UnLikeUserBean.DataBean, BaseByViewHolder<UnLikeUserBean.DataBean>>(data) {

    /**
     * The click handler reads this when the tap happens, not at bind time, so a listener set after
     * rows are bound still receives taps; while it is null, taps are ignored.
     */
    var mOnLikeListener: OnLikeListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseByViewHolder<UnLikeUserBean.DataBean> {
        return MyHolder(parent, R.layout.item_unlike)
    }

    fun setOnLikeListener(onLikeListener: OnLikeListener) {
        mOnLikeListener = onLikeListener
    }

    /**
     * Declared inner so its click handlers can reach the adapter's mOnLikeListener.
     */
    inner class MyHolder(viewGroup: ViewGroup, res: Int) :
        BaseByViewHolder<UnLikeUserBean.DataBean>(
            viewGroup, res
        ) {

        override fun onBaseBindView(
            holder: BaseByViewHolder<UnLikeUserBean.DataBean>,
            bean: UnLikeUserBean.DataBean,
            position: Int
        ) {
            // Absolute avatar URLs load as-is, relative ones get the server prefix
            val ivHead: ImageView = holder.getView(R.id.iv_icon)
            // userHeadPic must be non-null, because !! throws otherwise; both branches apply the
            // same circle crop.
            if (bean.userHeadPic!!.startsWith("https://")) {
                Glide.with(ivHead.context).load(bean.userHeadPic)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.getView(R.id.iv_icon))
            } else {
                Glide.with(ivHead.context).load("https://media.example/" + bean.userHeadPic)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.getView(R.id.iv_icon))
            }
            holder.setText(R.id.tv_nickname, Html.fromHtml(HtmlUtils.replace(bean.userNickName)))

            // A flag of 0 shows the follow-back label and tip; any other value is treated as a
            // mutual follow and uses the alternate background.
            if (bean.hgFlag == 0){
                holder.setText(R.id.tv_like,"回关")
                holder.setText(R.id.tv_tips,"该用户关注了你")
                holder.getView<TextView>(R.id.tv_like).setBackgroundResource(R.drawable.button_unlike)
            }else{
                holder.setText(R.id.tv_like,"互相关注")
                holder.setText(R.id.tv_tips,"已互相关注")
                holder.getView<TextView>(R.id.tv_like).setBackgroundResource(R.drawable.button_unlike1)
            }

            // The position passed on is the one captured when the row was bound, not re-read when
            // the tap happens.
            holder.getView<TextView>(R.id.tv_like).setOnClickListener {
                if (mOnLikeListener != null) {
                    mOnLikeListener!!.onLike(holder.getView<TextView>(R.id.tv_like),holder.getView<TextView>(R.id.tv_tips),position)
                }
            }
        }
    }

    /**
     * Callback for a tap on a row's follow button; it receives that row's label and tip views so
     * it can change them directly.
     */
    interface OnLikeListener {
        fun onLike(tvLike: TextView, tvTips: TextView, position: Int)
    }

}
