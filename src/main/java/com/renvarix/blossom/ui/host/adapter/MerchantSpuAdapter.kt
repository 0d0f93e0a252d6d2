/*
 * Shows a merchant's services as rows of a RecyclerView. onCreateViewHolder inflates
 * item_host_service into a MyHolder, and its onBaseBindView fills one row from a
 * MerchantSpuListBean.DataBean. Each row gets the picture, the title, the price, the sales count
 * and the grade.
 */
package com.renvarix.blossom.ui.host.adapter

import android.annotation.SuppressLint
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.host.bean.MerchantSpuListBean
import com.renvarix.blossom.utils.HtmlUtils

import java.text.DecimalFormat

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class MerchantSpuAdapter(data: MutableList<MerchantSpuListBean.DataBean>) : BaseByRecyclerViewAdapter<MerchantSpuListBean.DataBean, BaseByViewHolder<MerchantSpuListBean.DataBean>>(data) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<MerchantSpuListBean.DataBean> {

        return MerchantSpuAdapter.MyHolder(parent, R.layout.item_host_service)

    }

    class MyHolder(viewGroup: ViewGroup, layoutId: Int) : BaseByViewHolder<MerchantSpuListBean.DataBean>(viewGroup, layoutId) {
        @SuppressLint("SetTextI18n")
        override fun onBaseBindView(holder: BaseByViewHolder<MerchantSpuListBean.DataBean>, bean: MerchantSpuListBean.DataBean, position: Int) {
            // The image URL is a fixed host joined to the relative spuSmallPic path, and Glide
            // loads it into the same ImageView.
            Glide.with(holder.getView<ImageView>(R.id.iv_logo).getContext()).load("https://media.example/" + bean.spuSmallPic).into(holder.getView<ImageView>(R.id.iv_logo))
            // The title goes through HtmlUtils.replace and is then parsed as HTML, so markup in it
            // is shown as styled text and not as raw tags.
            holder.setText(R.id.tv_name, Html.fromHtml(HtmlUtils.replace(bean.spuTitle)))
            // price is held in hundredths and is divided by 100 with two decimals kept, so 20000
            // becomes "￥200.00".
            holder.setText(R.id.tv_price, "￥" + (DecimalFormat("0.00").format(bean.price.toDouble() / 100)))
            holder.setText(R.id.tv_sales, "已售：" + bean.spuSaleCount)
            // The same spuGrade drives the star bar and the score text, so 4.5 shows as four and a
            // half stars and "4.5".
            holder.getView<SimpleRatingBar>(R.id.rationgbar).rating = bean.spuGrade.toFloat()
            holder.setText(R.id.tv_score, bean.spuGrade.toString())
            // The distance label is hidden on every bind, even though the bean carries
            // merchantDistance.
            holder.getView<TextView>(R.id.tv_distance).visibility = View.GONE
        }
    }


}
