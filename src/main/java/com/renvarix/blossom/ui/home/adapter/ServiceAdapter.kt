/*
 * Binds service items from StoreHomeMerchantsBean into item_service rows with a thumbnail, a
 * special price, the original price, an HTML-formatted title and a tap that opens ServiceActivity.
 * Whether a special price is shown decides how the original price looks: it is struck through when
 * a group or discount price appears and left plain otherwise. All prices arrive as integers, are
 * divided by 100 and are formatted to two decimals after a "￥" sign.
 */
package com.renvarix.blossom.ui.home.adapter

import android.content.Intent
import android.graphics.Paint
import android.text.Html
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.home.bean.StoreHomeMerchantsBean
import com.renvarix.blossom.ui.service.activity.ServiceActivity
import com.renvarix.blossom.utils.HtmlUtils
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder
import java.text.DecimalFormat

class ServiceAdapter(data : List<StoreHomeMerchantsBean.DataBean.SpuPosBean>) : BaseByRecyclerViewAdapter<StoreHomeMerchantsBean.DataBean.SpuPosBean , BaseByViewHolder<StoreHomeMerchantsBean.DataBean.SpuPosBean>>(data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<StoreHomeMerchantsBean.DataBean.SpuPosBean> {
        return MyHolder(parent, R.layout.item_service)
    }

    inner class MyHolder( viewGroup: ViewGroup,  layoutId: Int) :  BaseByViewHolder<StoreHomeMerchantsBean.DataBean.SpuPosBean>(viewGroup, layoutId) {
        override fun onBaseBindView(holder: BaseByViewHolder<StoreHomeMerchantsBean.DataBean.SpuPosBean>, bean: StoreHomeMerchantsBean.DataBean.SpuPosBean, position: Int) {
            // spuSmallPic is always prefixed with the image host here, with no check for an
            // absolute URL.
            Glide.with(holder.getView<ImageView>(R.id.iv_service_icon).context).load("https://static.example/${bean.spuSmallPic}").into(holder.getView<ImageView>(R.id.iv_service_icon))

            // The group price wins over the discount price when both flags are 1. An empty string
            // means no special price, and the strike-through check below reads exactly that.
            if (bean.spuGroupFlag == 1){
                // For example, skuGroupPrice 1999 becomes 19.99 and shows "￥19.99". The "0.00"
                // pattern keeps trailing zeros, so 500 shows "￥5.00".
                holder.getView<TextView>(R.id.tv_service_price).text = "￥"+DecimalFormat("0.00").format(bean.skuGroupPrice.toDouble()/100).toString()
            }else if (bean.spuDiscountFlag == 1){
                holder.getView<TextView>(R.id.tv_service_price).text = "￥"+DecimalFormat("0.00").format(bean.skuDiscountPrice.toDouble()/100).toString()
            }else{
                holder.getView<TextView>(R.id.tv_service_price).text = ""
            }

            holder.getView<TextView>(R.id.tv_service_original_price).text = "原价："+"￥"+ DecimalFormat("0.00").format(bean.spuPrice.toDouble() / 100).toString()
            // Strike through the original price when a special price is shown
            val originalPrice = holder.getView<TextView>(R.id.tv_service_original_price)
            if(holder.getView<TextView>(R.id.tv_service_price).text.isNotEmpty()){
                originalPrice.paintFlags = originalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }else{
                // Rows are recycled, so the flag has to be cleared here; otherwise a row that once
                // showed a special price would keep the strike.
                originalPrice.paintFlags = originalPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
            holder.getView<TextView>(R.id.tv_service_name).text = Html.fromHtml(HtmlUtils.replace(bean.spuTitle))

            holder.itemView.setOnClickListener {
                // The spuId is passed to ServiceActivity as a string extra under the key "spuId".
                holder.getView<TextView>(R.id.tv_service_name).context.startActivity(Intent(holder.getView<TextView>(R.id.tv_service_name).context,ServiceActivity::class.java).putExtra("spuId",bean.spuId.toString()))
            }
        }
    }
}
