/*
 * Binds group-buy search results into a RecyclerView. The adapter inflates one row layout for
 * every item, and its holder fills that row from a SearchBlukBean.DataBean. The title and
 * originator text go through HtmlUtils.replace and then Html.fromHtml, while price, sales and
 * progress are built as plain strings.
 */
package com.renvarix.blossom.ui.search.adapter

import android.text.Html
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.search.bean.SearchBlukBean
import com.renvarix.blossom.utils.HtmlUtils

import java.text.DecimalFormat

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class SearchBulkAdapter(data: List<SearchBlukBean.DataBean>) :
    BaseByRecyclerViewAdapter<SearchBlukBean.DataBean, BaseByViewHolder<SearchBlukBean.DataBean>>(data) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseByViewHolder<SearchBlukBean.DataBean> {
        return MyHolder(parent, R.layout.item_search_bulk)
    }

    class MyHolder(viewGroup: ViewGroup, layoutId: Int) :
        BaseByViewHolder<SearchBlukBean.DataBean>(viewGroup, layoutId) {
        override fun onBaseBindView(
            holder: BaseByViewHolder<SearchBlukBean.DataBean>,
            bean: SearchBlukBean.DataBean,
            position: Int
        ) {
            holder.setText(R.id.tv_name, Html.fromHtml(HtmlUtils.replace(bean.spuTitle)))
            // The price is divided by 100 and shown with exactly two decimals, so a price of 1999
            // becomes ￥19.99 and a price of 5 becomes ￥0.05.
            holder.setText(R.id.tv_price, "￥".plus(DecimalFormat("0.00").format(bean.price.toDouble().div(100))))
            holder.setText(R.id.tv_sales,"已拼：".plus(bean.finishCount.toString()))

            // userHeadPic is appended unchanged to the fixed media host to form the avatar URL.
            Glide.with(holder.getView<ImageView>(R.id.iv_logo).context)
                .load("https://media.example/".plus(bean.userHeadPic))
                .into(holder.getView(R.id.iv_logo) as ImageView)

            holder.setText(R.id.tv_originator,Html.fromHtml(HtmlUtils.replace(bean.userNickName.plus("发起拼团"))))
            // Progress shows the current count over the total inside the label, so curCount 3 and
            // totalCount 5 give 3/5.
            holder.setText(R.id.tv_progress,"进度（".plus(bean.curCount).plus("/").plus(bean.totalCount).plus("）"))
        }
    }
}
