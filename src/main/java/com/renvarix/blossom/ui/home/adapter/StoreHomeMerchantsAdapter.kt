/*
 * Binds a list of merchant entries to one of two row layouts, chosen per row by whether the
 * merchant lists any services. getItemViewType returns 1 or 2, and onCreateViewHolder maps 1 to
 * AllHolder with the full layout and anything else to HiddeHolder with the compact one. Each
 * holder then fills the same header fields from the bean. Only AllHolder builds a nested service
 * grid, so the row type must stay in step with whether spuPos is empty.
 */
package com.renvarix.blossom.ui.home.adapter

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.home.bean.StoreHomeMerchantsBean
import com.renvarix.blossom.utils.HtmlUtils
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder
import java.text.DecimalFormat

class StoreHomeMerchantsAdapter(data: MutableList<StoreHomeMerchantsBean.DataBean>) :
    BaseByRecyclerViewAdapter<StoreHomeMerchantsBean.DataBean, BaseByViewHolder<StoreHomeMerchantsBean.DataBean>>(data) {

    // Merchants without services use the compact layout (type 2)
    override fun getItemViewType(position: Int): Int {
        // spuPos must be non-null here, because !! throws NullPointerException otherwise; an empty
        // list selects the compact type and a non-empty one the full type.
        return if (getItemData(position).spuPos!!.isEmpty()){
            2
        }else{
            1
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseByViewHolder<StoreHomeMerchantsBean.DataBean> {
        // Any view type other than 1 falls through to the compact holder.
        return if (1 == viewType){
            AllHolder(
                parent,
                R.layout.item_host_all
            )
        }else{
            HiddeHolder(
                parent,
                R.layout.item_host_hidden
            )
        }
    }

    /**
     * Full row: the same header fields as the compact row, plus a three-column grid of the
     * merchant's services.
     */
    class AllHolder(viewGroup: ViewGroup, res: Int) :
        BaseByViewHolder<StoreHomeMerchantsBean.DataBean>(
            viewGroup, res
        ) {

        override fun onBaseBindView(
            holder: BaseByViewHolder<StoreHomeMerchantsBean.DataBean>,
            bean: StoreHomeMerchantsBean.DataBean,
            position: Int
        ) {
            holder.setText(
                R.id.tv_name, Html.fromHtml(HtmlUtils.replace(bean.merchantName))
            )
            holder.setText(
                R.id.tv_desc, Html.fromHtml(HtmlUtils.replace(bean.merchantDescription))
            )
            holder.setText(R.id.tv_score, bean.merchantGrade.toString())
            holder.setText(R.id.tv_address, bean.merchantAddress)
            val ivHead: ImageView = holder.getView(R.id.iv_icon)
            // merchantLogo is appended to the fixed media prefix, so it is treated as a path
            // relative to that host.
            Glide.with(ivHead.context).load("https://media.example/" + bean.merchantLogo)
                .into(holder.getView(R.id.iv_icon))
            val ratingBar: SimpleRatingBar = holder.getView(R.id.rationgbar)
            // The same grade drives both the numeric score text and the star bar, so the two
            // always agree.
            ratingBar.setRating(bean.merchantGrade.toFloat())
            val tv_distance = holder.getView<TextView>(R.id.tv_distance)
            // A distance of -1 hides the label. Any other value is read as metres and shown in
            // kilometres with two decimals, so 1234 becomes 1.23km.
            if (bean.merchantDistance == -1){
                tv_distance.visibility = View.GONE
            }else{
                tv_distance.visibility = View.VISIBLE
                tv_distance.text = DecimalFormat("0.00").format(bean.merchantDistance.toDouble()/1000) + "km"
            }

            val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
            // A new layout manager and adapter are set on every bind, so a recycled row never
            // keeps the previous merchant's services.
            recyclerView.layoutManager = GridLayoutManager(recyclerView.context,3,LinearLayoutManager.VERTICAL,false)
            recyclerView.adapter = ServiceAdapter(bean.spuPos!!)
        }
    }

    /**
     * Compact row for merchants with an empty service list; it binds the same header fields as
     * AllHolder but has no nested list.
     */
    class HiddeHolder(viewGroup: ViewGroup, res: Int) :
        BaseByViewHolder<StoreHomeMerchantsBean.DataBean>(
            viewGroup, res
        ) {

        override fun onBaseBindView(
            holder: BaseByViewHolder<StoreHomeMerchantsBean.DataBean>,
            bean: StoreHomeMerchantsBean.DataBean,
            position: Int
        ) {
            holder.setText(
                R.id.tv_name, Html.fromHtml(HtmlUtils.replace(bean.merchantName))
            )
            holder.setText(
                R.id.tv_desc, Html.fromHtml(HtmlUtils.replace(bean.merchantDescription))
            )
            holder.setText(R.id.tv_score, bean.merchantGrade.toString())
            holder.setText(R.id.tv_address, bean.merchantAddress)
            val ivHead: ImageView = holder.getView(R.id.iv_icon)
            Glide.with(ivHead.context).load("https://media.example/" + bean.merchantLogo)
                .into(holder.getView(R.id.iv_icon))
            val ratingBar: SimpleRatingBar = holder.getView(R.id.rationgbar)
            ratingBar.setRating(bean.merchantGrade.toFloat())
            val tv_distance = holder.getView<TextView>(R.id.tv_distance)
            // Same -1 rule as AllHolder: -1 hides the label and any other value is shown in
            // kilometres.
            if (bean.merchantDistance == -1){
                tv_distance.visibility = View.GONE
            }else{
                tv_distance.visibility = View.VISIBLE
                tv_distance.text = DecimalFormat("0.00").format(bean.merchantDistance.toDouble()/1000) + "km"
            }
        }
    }

}
