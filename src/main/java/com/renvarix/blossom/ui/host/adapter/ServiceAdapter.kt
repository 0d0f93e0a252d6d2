/*
 * Lists the services on a merchant's home page, taken from MerchantHomeBean proSpu entries, using
 * item_service rows. Each bind loads the picture and picks a sale price from the two flags. It
 * then shows the list price and strikes it through only when a sale price was shown. Views are
 * recycled, so every bind sets both the price text and the strike flag again.
 */
package com.renvarix.blossom.ui.host.adapter

import android.annotation.SuppressLint
import android.graphics.Paint
import android.text.Html
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.host.bean.MerchantHomeBean
import com.renvarix.blossom.utils.HtmlUtils

import java.text.DecimalFormat

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class ServiceAdapter(data: List<MerchantHomeBean.DataBean.ProSpuBean>) : BaseByRecyclerViewAdapter<MerchantHomeBean.DataBean.ProSpuBean, BaseByViewHolder<MerchantHomeBean.DataBean.ProSpuBean>>(data) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<MerchantHomeBean.DataBean.ProSpuBean> {

        return MyHolder(parent, R.layout.item_service)

    }

    inner class MyHolder(viewGroup: ViewGroup, layoutId: Int) : BaseByViewHolder<MerchantHomeBean.DataBean.ProSpuBean>(viewGroup, layoutId) {
        @SuppressLint("SetTextI18n")
        override fun onBaseBindView(holder: BaseByViewHolder<MerchantHomeBean.DataBean.ProSpuBean>, bean: MerchantHomeBean.DataBean.ProSpuBean, position: Int) {
            Glide.with(holder.getView<ImageView>(R.id.iv_service_icon).getContext()).load("https://media.example/" + bean.spuSmallPic).into(holder.getView<ImageView>(R.id.iv_service_icon))
            // The group price wins over the discount price. With the sample values spuGroupFlag 1
            // and skuGroupPrice 10000, the row shows "￥100.00" and the discount flag is not looked
            // at.
            if (bean.spuGroupFlag == 1) {
                holder.getView<TextView>(R.id.tv_service_price).setText("￥" + (DecimalFormat("0.00").format(bean.skuGroupPrice.toDouble() / 100)).toString())
            } else {
                if (bean.spuDiscountFlag == 1) {
                    holder.getView<TextView>(R.id.tv_service_price).setText("￥" + (DecimalFormat("0.00").format(bean.skuDiscountPrice.toDouble() / 100)).toString())
                } else {
                    // The empty text marks "no sale price", and the strike-through check below
                    // reads it.
                    holder.getView<TextView>(R.id.tv_service_price).setText("")
                }

            }
            // spuPrice is in hundredths as well, so 21000 becomes "原价：￥210.00".
            holder.getView<TextView>(R.id.tv_service_original_price).setText("原价：￥" + (DecimalFormat("0.00").format(bean.spuPrice.toDouble() / 100)).toString())
            val originalPrice = holder.getView<TextView>(R.id.tv_service_original_price)
            // The strike flag has to be cleared as well as set. Otherwise a recycled row that once
            // showed a sale price would keep the line through a plain list price.
            if (holder.getView<TextView>(R.id.tv_service_price).text.length > 0) {
                originalPrice.paintFlags = originalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG//设置原价中间的线
            } else {
                originalPrice.paintFlags = originalPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
            holder.getView<TextView>(R.id.tv_service_name).setText(Html.fromHtml(HtmlUtils.replace(bean.spuTitle)))
        }
    }


}
