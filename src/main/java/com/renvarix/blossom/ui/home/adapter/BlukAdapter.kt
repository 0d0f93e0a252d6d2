/*
 * Fills each row of a list of search results with a product image, an HTML-cleaned title, a price,
 * a sales count, a horizontal strip of avatars and a progress line. MyHolder does the binding, and
 * its button forwards the row's view and position to the listener registered through
 * setOnItemSelectListener. Clicks do nothing until a listener is set.
 */
package com.renvarix.blossom.ui.home.adapter

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.home.bean.BlukBean
import com.renvarix.blossom.utils.HtmlUtils
import java.text.DecimalFormat
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class BlukAdapter(data: MutableList<BlukBean.DataBean>) : BaseByRecyclerViewAdapter<BlukBean.DataBean, BaseByViewHolder<BlukBean.DataBean>>(data) {

    /**
     * Every view type inflates the same row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<BlukBean.DataBean> {
        return MyHolder(parent, R.layout.item_search_bulk)

    }
    interface OnItemSelectListener {
        fun onItemSelect(view: View,position:Int)
    }
    var mOnItemSelectListener: OnItemSelectListener? = null

    fun setOnItemSelectListener(onItemSelectListener: OnItemSelectListener) {
        mOnItemSelectListener = onItemSelectListener
    }
    inner class MyHolder(viewGroup: ViewGroup?, layoutId: Int) : BaseByViewHolder<BlukBean.DataBean>(viewGroup, layoutId) {
        override fun onBaseBindView(holder: BaseByViewHolder<BlukBean.DataBean>, bean: BlukBean.DataBean, position: Int) {
            val spuSmallPic = bean.spuSmallPic
            // A null or empty picture starts no image load for iv_logo.
            if (!spuSmallPic.isNullOrEmpty()) {
                if(spuSmallPic.startsWith("https://")){
                    val view:ImageView=holder.getView(R.id.iv_logo)
                    Glide.with(view.context)
                            .load(bean.spuSmallPic)
                            .into(view)

                }else{
                    // Relative paths are resolved against the image host
                    val view:ImageView=holder.getView(R.id.iv_logo)
                    Glide.with(view.context)
                            .load("https://media.example/" + bean.spuSmallPic)
                            .into(view)
                }

            }
            holder.setText(R.id.tv_title,Html.fromHtml(HtmlUtils.replace(bean.spuTitle)))
            // Price is divided by 100 and shown with two decimals, so 1999 is shown as ￥19.99.
            holder.setText(R.id.tv_money, "￥" + DecimalFormat("0.00").format(bean.price.toDouble() / 100))
            holder.setText(R.id.tv_sales,"已拼："+bean.finishCount)
            val userHeadPic = bean.userHeadPic
            // The avatar strip is only rebuilt when the initiator picture exists. It lists that
            // picture first, then each joiner picture in order.
            if (!userHeadPic.isNullOrEmpty()){
                val arr = arrayListOf<String>()
                arr.add(userHeadPic)
                val joinHeadPics = bean.joinHeadPics
                if (!joinHeadPics.isNullOrEmpty()){
                    for (item:Int in 0..joinHeadPics.size-1){
                        arr.add(joinHeadPics[item])
                    }
                }
                // A new adapter and horizontal layout manager are created on every bind.
                val myAdapter = IconAdapter(arr)
                val recyclerView= holder.getView<ByRecyclerView>(R.id.recyclerView)
                recyclerView.layoutManager= LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
                recyclerView.adapter = myAdapter
            }
            // The string template turns a null nickname into the text "null" before it is cleaned.
            holder.setText(R.id.tv_originator,Html.fromHtml(HtmlUtils.replace("${bean.userNickName}")))
            holder.setText(R.id.tv_progress,"发起拼团 进度（${bean.curCount}/${bean.totalCount}）")

            // The listener is read when the click happens, so one set after binding still receives
            // it. The position is the one captured at bind time.
            holder.getView<Button>(R.id.bt_next).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (mOnItemSelectListener != null) {
                        mOnItemSelectListener!!.onItemSelect(holder.itemView,position)
                    }
                }

            })
        }

    }

}
