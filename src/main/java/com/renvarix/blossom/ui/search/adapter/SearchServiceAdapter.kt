/*
 * Lists product search results in a RecyclerView with one row layout, binding each
 * SearchSpuBean.DataBean through a single holder. Price, sales, grade and distance are turned into
 * display text inside onBaseBindView. The title goes through HtmlUtils.replace and then
 * Html.fromHtml.
 */
package com.renvarix.blossom.ui.search.adapter

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.search.bean.SearchSpuBean
import com.renvarix.blossom.utils.HtmlUtils

import java.text.DecimalFormat

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class SearchServiceAdapter(data: List<SearchSpuBean.DataBean>) :
    BaseByRecyclerViewAdapter<SearchSpuBean.DataBean, BaseByViewHolder<SearchSpuBean.DataBean>>(data) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseByViewHolder<SearchSpuBean.DataBean> {
        return MyHolder(parent, R.layout.item_search_service)
    }

    class MyHolder(viewGroup: ViewGroup, layoutId: Int) :
        BaseByViewHolder<SearchSpuBean.DataBean>(viewGroup, layoutId) {
        override fun onBaseBindView(
            holder: BaseByViewHolder<SearchSpuBean.DataBean>,
            bean: SearchSpuBean.DataBean,
            position: Int
        ) {
            Glide.with(holder.getView<ImageView>(R.id.iv_logo).context)
                .load("https://media.example/".plus(bean.spuSmallPic))
                .into(holder.getView(R.id.iv_logo) as ImageView)

            holder.setText(R.id.tv_name, Html.fromHtml(HtmlUtils.replace(bean.spuTitle)))
            // The price is treated as hundredths, so 2550 is divided by 100 and shown as ￥25.50.
            holder.setText(R.id.tv_price, "￥".plus(DecimalFormat("0.00").format(bean.price.toDouble().div(100))))
            holder.setText(R.id.tv_sales,"已售：".plus(bean.spuSaleCount))

            // spuGrade feeds both the rating bar here and the tv_points text on the next line.
            var srb = holder.getView(R.id.rationgbar) as SimpleRatingBar
            srb.rating = bean.spuGrade.toFloat()
            holder.setText(R.id.tv_points, bean.spuGrade.toString())

            val tv_distance = holder.getView(R.id.tv_distance) as TextView
            // The check runs on the text form of merchantDistance, so the view is hidden only when
            // that text is empty, unlike the blank check in SearchMerchantsAdapter.
            val distance = bean.merchantDistance.toString()
            if (!distance.isEmpty()){
                // Rows are reused, so the view is made visible again here after an earlier bind
                // may have hidden it.
                tv_distance.visibility = View.VISIBLE

                // 保留小数点后两位
                val df =  DecimalFormat("0.00");
                // As in the merchant list, the value is divided by 1000 and given a km suffix, so
                // 2500 shows 2.50km.
                tv_distance.text = df.format(bean.merchantDistance.toDouble()/1000).plus("km")
            }else{
                tv_distance.visibility = View.GONE
            }
        }
    }
}
