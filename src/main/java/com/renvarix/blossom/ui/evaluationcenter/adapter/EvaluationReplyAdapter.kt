/*
 * Binds each reply record to an item_evaluationreply row with a round avatar, an HTML-decoded
 * nickname and content, and the reply time as given. It sets no click listeners, and one holder
 * type serves all rows.
 */
package com.renvarix.blossom.ui.evaluationcenter.adapter

import android.text.Html
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.evaluationcenter.bean.CommentReplyBean
import com.renvarix.blossom.utils.HtmlUtils

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

/**
 * 评测回复
 */
class EvaluationReplyAdapter(data: MutableList<CommentReplyBean.DataBean>) : BaseByRecyclerViewAdapter<CommentReplyBean.DataBean, BaseByViewHolder<CommentReplyBean.DataBean>>(data) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<CommentReplyBean.DataBean> {
        return MyHolder(parent, R.layout.item_evaluationreply)
    }


    inner class MyHolder(viewGroup: ViewGroup, layoutId: Int) : BaseByViewHolder<CommentReplyBean.DataBean>(viewGroup, layoutId) {
        override fun onBaseBindView(holder: BaseByViewHolder<CommentReplyBean.DataBean>, bean: CommentReplyBean.DataBean, position: Int) {
            // A null or empty userHeadPic shows the default head instead of the row's earlier one.
            if (!bean.userHeadPic.isNullOrEmpty()) {
                val optionsCircle = RequestOptions.circleCropTransform()
                if (bean.userHeadPic!!.startsWith("https://")) {
                    Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                            .load(bean.userHeadPic)
                            .apply(optionsCircle)
                            .into(holder.getView<ImageView>(R.id.iv_icon))
                } else {
                    // relative paths are resolved against the image host
                    Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                            .load("https://images.example/" + bean.userHeadPic)
                            .apply(optionsCircle)
                            .into(holder.getView<ImageView>(R.id.iv_icon))
                }
            } else {
                // Clearing cancels a pending Glide load on this reused view, so that load cannot
                // overwrite the default head set next.
                Glide.with(holder.getView<ImageView>(R.id.iv_icon).context).clear(holder.getView<ImageView>(R.id.iv_icon))
                holder.getView<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.icon_head)
            }
            //回复人
            holder.setText(R.id.tv_user, Html.fromHtml(HtmlUtils.replace(bean.userNickName)))
            //回复内容
            holder.setText(R.id.tv_evaluation, Html.fromHtml(HtmlUtils.replace(bean.replyContent)))
            //回复时间
            holder.setText(R.id.tv_time, bean.replyTime)
        }

    }
}
