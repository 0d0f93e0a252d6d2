package com.renvarix.blossom.widget

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvarix.blossom.ui.home.bean.SecondLevelBean
import com.renvarix.blossom.utils.HtmlUtils

/**
 * Shows up to a limit of second-level comments under a comment, then a "共N条回复 >" link when more
 * replies exist. A row tap calls onItemClick and the link calls onMoreClick, both with the
 * comment's position.
 */
class VerticalCommentLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var totalCount = 0
    private var position = 0
    private var listener: CommentItemClickListener? = null

    init {
        orientation = VERTICAL
    }

    fun setTotalCount(totalCount: Int) {
        this.totalCount = totalCount
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun setOnCommentItemClickListener(listener: CommentItemClickListener) {
        this.listener = listener
    }

    /**
     * Rebuilds the rows: the first [limit] comments (all of them when [showAll]), then the link
     * when totalCount is larger than the number of rows shown.
     */
    fun addCommentsWithLimit(comments: List<SecondLevelBean>, limit: Int, showAll: Boolean) {
        removeAllViews()
        val shown = if (showAll) comments.size else minOf(limit, comments.size)
        for (i in 0 until shown) {
            val row = TextView(context)
            row.text = Html.fromHtml(HtmlUtils.replace(comments[i].userName) + "：" + HtmlUtils.replace(comments[i].content))
            row.setTextColor(Color.parseColor("#333333"))
            row.setOnClickListener { listener?.onItemClick(it, position) }
            addView(row)
        }
        if (totalCount > shown) {
            val more = TextView(context)
            more.text = "共${totalCount}条回复 >"
            more.setTextColor(Color.parseColor("#5B7FB5"))
            more.setOnClickListener { listener?.onMoreClick(this, position) }
            addView(more)
        }
    }

    interface CommentItemClickListener {
        fun onItemClick(view: View?, position: Int)
        fun onMoreClick(layout: View?, position: Int)
        fun onLikeClick(layout: View?, position: Int)
    }
}
