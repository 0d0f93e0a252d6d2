/*
 * Shows the sub-replies to a comment, binding each DataBean into an item_comment_new row with like
 * state, avatar, nickname, time and content. Row, reply and like taps all go to one
 * OnItemListener, and avatar taps go to OnHeaderClickListener. Both listeners are set after
 * construction and read at click time, so they can be set or replaced later, and a null one means
 * the tap is ignored. When a reply is aimed at another user, makeReplyCommentSpan builds the "回复
 * name : content" text, which is then run through HtmlUtils and Html.fromHtml.
 */
package com.renvarix.blossom.ui.personalhome.adapter

import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.personalhome.bean.SubReplyBean.DataBean
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.widget.TextClickSpans
import com.renvarix.blossom.widget.TextMovementMethods
import com.renvarix.blossom.widget.VerticalCommentLayout

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

/**
 * 评论Adapter
 */
class CommentSubDialogAdapter( //  对评论区的一些事件监听
        var mItemClickListener: VerticalCommentLayout.CommentItemClickListener) : BaseByRecyclerViewAdapter<DataBean, BaseByViewHolder<DataBean>>() {

    /**
     * Null until setOnItemListener is called. It is shared by the row, reply and like targets, and
     * the receiver tells them apart by the View it is handed.
     */
    private var mOnItemListener: OnItemListener? = null
    private var mOnHeaderClickListener: OnHeaderClickListener? = null

    /**
     * Every row uses the same layout, so viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<DataBean> {
        return MyHolder(parent, R.layout.item_comment_new)
    }

    inner class MyHolder(parent: ViewGroup, layoutId: Int) : BaseByViewHolder<DataBean>(parent, layoutId) {

        override fun onBaseBindView(holder: BaseByViewHolder<DataBean>, bean: DataBean, position: Int) {
            // Each click lambda captures the position from this bind. Rebinding a recycled holder
            // installs new lambdas carrying the new position.
            holder.getView<RelativeLayout>(R.id.rl_group).setOnClickListener {
                mOnItemListener?.onItemListener(it, position)
            }

            holder.getView<LinearLayout>(R.id.ll_reply).setOnClickListener {
                mOnItemListener?.onItemListener(it, position)
            }

            holder.getView<LinearLayout>(R.id.ll_like).setOnClickListener {
                mOnItemListener?.onItemListener(it, position)
            }

            holder.setText(R.id.tv_like_count, bean.likeCount.toString())
            // Only a likeFlag of 1 shows the liked icon and title color, and any other value shows
            // the unliked style. Both branches set the icon and the color, so a recycled row never
            // keeps the other state.
            if (bean.likeFlag == 1) {
                holder.getView<ImageView>(R.id.iv_like).setImageResource(R.mipmap.icon_like_se)
                holder.getView<TextView>(R.id.tv_like_count).setTextColor(holder.getView<TextView>(R.id.tv_like_count).resources.getColor(R.color.titleColor))
            } else {
                holder.getView<ImageView>(R.id.iv_like).setImageResource(R.mipmap.icon_like_un)
                holder.getView<TextView>(R.id.tv_like_count).setTextColor(holder.getView<TextView>(R.id.tv_like_count).resources.getColor(R.color.color_like_un))
            }
            holder.setText(R.id.tv_content, Html.fromHtml(HtmlUtils.replace(bean.replyContent)))
            holder.setText(R.id.tv_user_name, Html.fromHtml(HtmlUtils.replace(bean.userNickName)))

            // A missing userHeadPic counts as empty. A full https URL is loaded as is; anything
            // else is treated as a path on the file host.
            if (bean.userHeadPic.orEmpty().startsWith("https://")) {
                Glide.with(holder.getView<ImageView>(R.id.iv_header).context).load(bean.userHeadPic).apply(RequestOptions.circleCropTransform()).into(holder.getView<ImageView>(R.id.iv_header))
            } else {
                Glide.with(holder.getView<ImageView>(R.id.iv_header).context).load("https://files.example/" + bean.userHeadPic).apply(RequestOptions.circleCropTransform()).into(holder.getView<ImageView>(R.id.iv_header))
            }
            holder.getView<ImageView>(R.id.iv_header).setOnClickListener {
                mOnHeaderClickListener?.onHeaderClickListener(holder.getView<View>(R.id.iv_header), position)
            }
            val timeStrings = bean.replyTime
            holder.setText(R.id.tv_time, timeStrings)
            val textMovementMethods = TextMovementMethods()
            val nickName = bean.resourceUseNickName.toString()
            // Kotlin's toString on a null value yields the text "null". This test therefore treats
            // a null or empty target name the same way: plain content with no reply prefix.
            if (nickName == "null" || nickName == "") {
                holder.setText(R.id.tv_content, Html.fromHtml(HtmlUtils.replace(bean.replyContent)))
                // Clearing the movement method removes one that the else branch may have set on an
                // earlier bind of this recycled view.
                holder.getView<TextView>(R.id.tv_content).movementMethod = null
                holder.setText(R.id.tv_user_name, Html.fromHtml(HtmlUtils.replace(bean.userNickName)))
            } else {
                // makeReplyCommentSpan does not read its id argument, so an empty string is
                // passed.
                val textSpans = makeReplyCommentSpan(nickName, "", bean.replyContent)
                holder.getView<TextView>(R.id.tv_content).text = Html.fromHtml(HtmlUtils.replace(textSpans.toString()))
                holder.getView<TextView>(R.id.tv_content).movementMethod = textMovementMethods
                holder.setText(R.id.tv_user_name, Html.fromHtml(HtmlUtils.replace(bean.userNickName)))
            }
        }
    }

    /**
     * 创建回复评论的特定格式
     */
    fun makeReplyCommentSpan(atSomeone: String, id: String?, commentContent: String?): SpannableString {
        // 回复 某人 : 评论内容
        val secondComment = String.format("回复 %s : %s", atSomeone, commentContent)
        // 可点击区域的结束位置
        val spanLength = atSomeone.length + 2 + 1
        // For atSomeone "Ann" the text is "回复 Ann : hi" and spanLength is 3 + 2 + 1 = 6. The span
        // runs from index 2, the space after 回复, up to index 6 exclusive, which covers " Ann". The
        // exclusive flags keep text inserted at either edge outside the span.
        val spannableString = SpannableString(secondComment)
        // An empty name gets no span, so only the prefix and the content remain.
        if (!TextUtils.isEmpty(atSomeone)) {
            spannableString.setSpan(object : TextClickSpans() {
                override fun onClick(v: View) {
                }
            }, 2, spanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

    /**
     * Receives the tapped View and the adapter position captured when the row was bound.
     */
    interface OnItemListener {
        fun onItemListener(v: View, position: Int)
    }

    fun setOnItemListener(onItemListener: OnItemListener) {
        mOnItemListener = onItemListener
    }

    /**
     * Called with the avatar view and the bound position when the avatar is tapped.
     */
    interface OnHeaderClickListener {
        fun onHeaderClickListener(v: View, position: Int)
    }

    fun setOnHeaderClickListener(onHeaderClickListener: OnHeaderClickListener) {
        mOnHeaderClickListener = onHeaderClickListener
    }
}
