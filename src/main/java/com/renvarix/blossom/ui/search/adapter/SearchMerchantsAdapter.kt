/*
 * Shows merchant search results, choosing one of two row layouts for each item. getItemViewType
 * tags a merchant as 1 when spuPos has entries and as 2 when it is null or empty, and
 * onCreateViewHolder turns that tag into an AllHolder or a HiddeHolder. Both holders bind the same
 * fields in the same way: the HTML-processed name and description, the grade as text and as a
 * rating, the address, the logo and the distance. The two kinds of row therefore differ only in
 * their layout files.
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
import com.renvarix.blossom.ui.search.bean.SearchMerchantBean
import com.renvarix.blossom.utils.HtmlUtils

import java.text.DecimalFormat

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class SearchMerchantsAdapter(data: List<SearchMerchantBean.DataBean>) :
    BaseByRecyclerViewAdapter<SearchMerchantBean.DataBean, BaseByViewHolder<SearchMerchantBean.DataBean>>(data) {

    // 1: full layout, 2: layout for merchants without products
    override fun getItemViewType(position: Int): Int {
        // RecyclerView calls this for each position before it creates or reuses a holder, so the
        // layout always follows the spuPos of the current item.
        val dataBean = getItemData(position)
        return if (dataBean.spuPos.isNullOrEmpty()){
            2
        }else{
            1
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseByViewHolder<SearchMerchantBean.DataBean> {

        // Only the value 1 selects the full layout; every other view type, 2 included, falls
        // through to the hidden layout.
        return if (1 == viewType){
            AllHolder(parent, R.layout.item_host_all)
        }else{
            HiddeHolder(parent, R.layout.item_host_hidden)
        }

    }

    class AllHolder(viewGroup: ViewGroup, layoutId: Int) :
        BaseByViewHolder<SearchMerchantBean.DataBean>(viewGroup, layoutId) {
        override fun onBaseBindView(
            holder: BaseByViewHolder<SearchMerchantBean.DataBean>,
            bean: SearchMerchantBean.DataBean,
            position: Int
        ) {
            holder.setText(R.id.tv_name, Html.fromHtml(HtmlUtils.replace(bean.merchantName)))
            holder.setText(R.id.tv_intro, Html.fromHtml(HtmlUtils.replace(bean.merchantDescription)))
            // The grade appears twice, as text here through a string template and as the rating
            // bar below, so any change to how the grade is read affects both.
            holder.setText(R.id.tv_points, "${bean.merchantGrade}")
            holder.setText(R.id.tv_address, bean.merchantAddress)
            Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                .load("https://media.example/".plus(bean.merchantLogo))
                .into(holder.getView(R.id.iv_icon) as ImageView)

            // merchantGrade goes through toFloat for the rating bar, so a grade of 4 becomes a
            // rating of 4.0.
            var srb = holder.getView(R.id.rationgbar) as SimpleRatingBar
            srb.rating = bean.merchantGrade.toFloat()

            val tv_distance = holder.getView(R.id.tv_distance) as TextView
            val distance = bean.merchantDistance
            // Rows are recycled, so both branches set the visibility; without the VISIBLE call, a
            // row that once had no distance would stay hidden when reused.
            if (!distance.isNullOrBlank()){
                tv_distance.visibility = View.VISIBLE

                val df =  DecimalFormat("0.00");
                // The distance string is parsed, divided by 1000 and given a km suffix, so "1234"
                // shows 1.23km and "500" shows 0.50km.
                tv_distance.text = df.format(distance.toDouble()/1000).plus("km")
            }else{
                tv_distance.visibility = View.GONE
            }
        }
    }

    /**
     * Used for merchants whose spuPos is null or empty; its binding matches AllHolder field for
     * field, but against the item_host_hidden layout.
     */
    class HiddeHolder(viewGroup: ViewGroup, layoutId: Int) :
        BaseByViewHolder<SearchMerchantBean.DataBean>(viewGroup, layoutId) {
        override fun onBaseBindView(
            holder: BaseByViewHolder<SearchMerchantBean.DataBean>,
            bean: SearchMerchantBean.DataBean,
            position: Int
        ) {
            holder.setText(R.id.tv_name, Html.fromHtml(HtmlUtils.replace(bean.merchantName)))
            holder.setText(R.id.tv_intro, Html.fromHtml(HtmlUtils.replace(bean.merchantDescription)))
            holder.setText(R.id.tv_points, "${bean.merchantGrade}")
            holder.setText(R.id.tv_address, bean.merchantAddress)
            Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                .load("https://media.example/".plus(bean.merchantLogo))
                .into(holder.getView(R.id.iv_icon) as ImageView)

            var srb = holder.getView(R.id.rationgbar) as SimpleRatingBar
            srb.rating = bean.merchantGrade.toFloat()

            val tv_distance = holder.getView(R.id.tv_distance) as TextView
            val distance = bean.merchantDistance
            // As in AllHolder, the view is also hidden when the distance is only whitespace.
            if (!distance.isNullOrBlank()){
                tv_distance.visibility = View.VISIBLE

                // 保留小数点后两位
                val df =  DecimalFormat("0.00");
                tv_distance.text = df.format(distance.toDouble()/1000).plus("km")
            }else{
                tv_distance.visibility = View.GONE
            }
        }
    }
}
