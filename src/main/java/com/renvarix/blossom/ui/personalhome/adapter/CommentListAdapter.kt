/*
 * Binds each ReplyListBean.DataBean into an item_comment_new row showing avatar, name, content,
 * time, like state and reply count, plus a nested VerticalCommentLayout. Clicks are only
 * forwarded. Row, reply and like areas go to an OnItemListener and the avatar to an
 * OnHeaderClickListener, both stored through setters and read at click time. The constructor's
 * CommentItemClickListener goes to every nested layout. Each bind rewrites everything it touches,
 * so recycled rows keep no earlier state.
 */
package com.renvarix.blossom.ui.personalhome.adapter

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.home.bean.SecondLevelBean
import com.renvarix.blossom.ui.personalhome.bean.ReplyListBean
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.widget.VerticalCommentLayout

import java.util.ArrayList

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

/**
 * 描述：评论列表Adapter
 */
class CommentListAdapter(var mItemClickListener: VerticalCommentLayout.CommentItemClickListener) :
    BaseByRecyclerViewAdapter<ReplyListBean.DataBean, BaseByViewHolder<ReplyListBean.DataBean>>() {


    // ItemClick
    private var mOnItemListener: OnItemListener? = null
    // ItemHeaderClick
    private var mOnHeaderClickListener: OnHeaderClickListener? = null


    /**
     * Every viewType gets the same holder and layout.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseByViewHolder<ReplyListBean.DataBean> {
        return MyHolder(parent, R.layout.item_comment_new)
    }

    inner class MyHolder(viewGroup: ViewGroup, layoutId: Int) :
        BaseByViewHolder<ReplyListBean.DataBean>(viewGroup, layoutId) {
        override fun onBaseBindView(
            holder: BaseByViewHolder<ReplyListBean.DataBean>,
            bean: ReplyListBean.DataBean,
            position: Int
        ) {
            val mIvHeader: ImageView = holder.getView(R.id.iv_header)
            // The row, reply text and reply area share one callback with the tapped view and the
            // bind-time position, so the receiver tells them apart by view. The field is read at
            // click time, so a listener set after binding still works, and clicks are dropped
            // while it is null.
            holder.getView<RelativeLayout>(R.id.rl_group).setOnClickListener {
                if (mOnItemListener != null) mOnItemListener!!.onItemListener(
                    holder.getView<RelativeLayout>(
                        R.id.rl_group
                    ), position
                )
            }
            holder.getView<TextView>(R.id.tv_reply).setOnClickListener {
                if (mOnItemListener != null) mOnItemListener!!.onItemListener(
                    holder.getView<TextView>(
                        R.id.tv_reply
                    ), position
                )
            }
            holder.getView<LinearLayout>(R.id.ll_reply).setOnClickListener {
                if (mOnItemListener != null) mOnItemListener!!.onItemListener(
                    holder.getView<LinearLayout>(
                        R.id.ll_reply
                    ), position
                )
            }
            // Only likeFlag 1 means liked; any other value, such as 0, shows the unliked icon and
            // colour. Both branches set icon and colour, so a recycled row drops the previous
            // item's like state.
            if (bean.likeFlag == 1) {
                holder.getView<ImageView>(R.id.iv_like).setImageResource(R.mipmap.icon_like_se)
                holder.getView<TextView>(R.id.tv_like_count).setTextColor(holder.getView<TextView>(R.id.tv_like_count).getResources().getColor(R.color.titleColor))
            } else {
                holder.getView<ImageView>(R.id.iv_like).setImageResource(R.mipmap.icon_like_un)
                holder.getView<TextView>(R.id.tv_like_count).setTextColor(holder.getView<TextView>(R.id.tv_like_count).getResources().getColor(R.color.color_like_un))
            }

            // The like area reports through the same item callback; changing likeFlag is left to
            // the listener.
            holder.getView<LinearLayout>(R.id.ll_like).setOnClickListener {
                if (mOnItemListener != null) mOnItemListener!!.onItemListener(
                    holder.getView<LinearLayout>(
                        R.id.ll_like
                    ), position
                )
            }


            // Text passes through HtmlUtils.replace and is then parsed as HTML, so markup in it
            // renders as styling.
            holder.setText(
                R.id.tv_like_count,
                Html.fromHtml(HtmlUtils.replace(bean.likeCount.toString()))
            )
            holder.setText(
                R.id.tv_content,
                Html.fromHtml(HtmlUtils.replace(bean.replyContent))
            )
            holder.setText(
                R.id.tv_user_name,
                Html.fromHtml(HtmlUtils.replace(bean.userNickName))
            )
            if (bean.userHeadPic.orEmpty().startsWith("https://")) {
                Glide.with(mIvHeader.context)
                    .load(bean.userHeadPic)
                    .apply(RequestOptions.circleCropTransform())
                    .into(mIvHeader)
            }
                else {
                Glide.with(mIvHeader.context)
                    .load("https://cdn.example/" + bean.userHeadPic)
                    .apply(RequestOptions.circleCropTransform())
                    .into(mIvHeader)
                }

            holder.setText(R.id.tv_time, bean.replyTime)
            holder.setText(R.id.tv_reply_count, bean.replyCount.toString())
            // Avatar taps use the separate header listener and are ignored while none is set.
            mIvHeader.setOnClickListener {
                if (mOnHeaderClickListener != null) mOnHeaderClickListener!!.onHeaderClickListener(
                    mIvHeader, position
                )
            }
            // Made visible on every bind and given the reply total, the row position and the
            // constructor's shared listener.
            val verticalCommentLayout =
                holder.getView<VerticalCommentLayout>(R.id.verticalCommentLayout)
            verticalCommentLayout.visibility = View.VISIBLE
            verticalCommentLayout.setTotalCount(bean.replyCount)
            verticalCommentLayout.setPosition(position)
            verticalCommentLayout.setOnCommentItemClickListener(mItemClickListener)
            // One default SecondLevelBean per reply: replyCount 3 gives three empty placeholders,
            // while zero or a negative count gives an empty list.
            val secondLevelBeans: MutableList<SecondLevelBean> = ArrayList()
            var i = 0
            while (i < bean.replyCount) {
                secondLevelBeans.add(SecondLevelBean())
                i++
            }
            verticalCommentLayout.addCommentsWithLimit(secondLevelBeans, 0, false)
        }
    }


    /**
     * Replaces any earlier listener; bound rows use it on their next click.
     */
    fun setOnItemListener(onItemListener: OnItemListener) {
        mOnItemListener = onItemListener
    }

    fun setOnHeaderClickListener(onHeaderClickListener: OnHeaderClickListener) {
        mOnHeaderClickListener = onHeaderClickListener
    }


    /**
     * item点击事件
     */
    interface OnItemListener {
        fun onItemListener(v: View, position: Int)
    }

    /**
     * header点击事件
     */
    interface OnHeaderClickListener {
        fun onHeaderClickListener(v: View, position: Int)
    }
}
