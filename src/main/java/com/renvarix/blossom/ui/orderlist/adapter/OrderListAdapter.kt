/*
 * Binds a list of order records into recycler rows, filling each row's picture, HTML-formatted
 * names, prices in cents shown as yuan, payment mode and a status label chosen from the order's
 * progress code. Callers register listeners through the setters (or the public fields). MyHolder
 * reads them only when a button is clicked, so a listener set after binding still takes effect.
 * The progress code decides which of two buttons (delete and pay/action) is visible and what the
 * action button says. The click handler then routes on that label to the pay or comment listener.
 */
package com.renvarix.blossom.ui.orderlist.adapter

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.orderlist.bean.OrderListBean
import com.renvarix.blossom.utils.HtmlUtils

import java.text.DecimalFormat

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

/**
 * The data list goes straight to the library base adapter, which owns it and passes each element
 * with its position to MyHolder.onBaseBindView.
 */
class OrderListAdapter(data: List<OrderListBean.DataBean>) :
    BaseByRecyclerViewAdapter<OrderListBean.DataBean, BaseByViewHolder<OrderListBean.DataBean>>(
        data
    ) {
    /**
     * Nullable, and checked for null on each click, so a row whose delete button is tapped before
     * any listener is set does nothing.
     */
    var mOnDeleteListener: OnDeleteListener? = null
    var mOnPayListener: OnPayListener? = null
    var mOnCommentListener: OnCommentListener? = null
    /**
     * Every row uses the same layout whatever the view type, so all order states share one view
     * structure and differ only in visibility and text set at bind time.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseByViewHolder<OrderListBean.DataBean> {
        return MyHolder(
            parent,
            R.layout.item_orderlist
        )
    }

    /**
     * Same effect as assigning mOnDeleteListener directly; the other two setters follow the same
     * pattern.
     */
    fun setOnDeleteListener(onDeleteListener: OnDeleteListener) {
        mOnDeleteListener = onDeleteListener
    }

    fun setOnPayListener(onPayListener: OnPayListener) {
        mOnPayListener = onPayListener
    }

    fun setOnCommentListener(onCommentListener: OnCommentListener) {
        mOnCommentListener = onCommentListener
    }

    /**
     * Each callback receives the row's root view and the adapter position captured when the row
     * was bound.
     */
    interface OnDeleteListener {
        fun onDelete(view: View?, position: Int)
    }

    interface OnPayListener {
        fun onPay(view: View?, position: Int)
    }

    interface OnCommentListener {
        fun onComment(view: View?, position: Int)
    }

    /**
     * Inner so its click handlers can read the adapter's listener fields at click time.
     */
    inner class MyHolder(viewGroup: ViewGroup?, layoutId: Int) :
        BaseByViewHolder<OrderListBean.DataBean>(viewGroup, layoutId) {
        override fun onBaseBindView(
            holder: BaseByViewHolder<OrderListBean.DataBean>,
            bean: OrderListBean.DataBean,
            position: Int
        ) {
            // The image address is a fixed base address with the order's small picture name
            // appended, loaded asynchronously into the icon view.
            val im_order = holder.getView<ImageView>(R.id.iv_service_icon)
            Glide.with(im_order.context)
                .load("https://images.example/" + bean.orderSpuCameraSmallPic)
                .into(holder.getView<ImageView>(R.id.iv_service_icon))
            // Merchant and product titles are passed through HtmlUtils.replace and then parsed as
            // HTML, so markup in the stored text is rendered as styled text rather than shown raw.
            holder.setText(
                R.id.tv_sellerinfo,
                Html.fromHtml(HtmlUtils.replace(bean.merchantName))
            )
            holder.setText(
                R.id.tv_orderinfo,
                Html.fromHtml(HtmlUtils.replace(bean.orderSpuCameraTitle))
            )
            holder.setText(
                R.id.tv_count_content,
                Html.fromHtml(HtmlUtils.replace(bean.orderSkuCameraTitle))
            )
            // Prices arrive as integer cents; dividing by 100.0 and formatting with two fixed
            // decimals turns 1999 into 19.99 and 5 into 0.05.
            val format = DecimalFormat("0.00")
            // The unit price and the quantity share one view on two lines, e.g. skuPrice 2500 and
            // orderCount 3 give ￥25.00, a line break, then x3.
            holder.setText(
                R.id.tv_price,
                "￥" + format.format(bean.skuPrice / 100.0) + "\n" + "x" + bean.orderCount
            )
            //交易总价
            holder.setText(
                R.id.tv_totalprice,
                "总价：￥" + DecimalFormat("0.00").format(bean.skuTotalPrice / 100.0)
            )
            //实付款
            holder.setText(
                R.id.tv_realpayment,
                "实付款：￥" + DecimalFormat("0.00").format(bean.orderTotalPrice / 100.0)
            )
            // Both buttons are hidden first because recycled rows keep the visibility of their
            // last binding; the when below re-shows them only for the states that need them.
            holder.setVisible(R.id.item_label, false)
            holder.setVisible(R.id.bt_pay, false)
            //支付方式
            if (bean.orderSpuCameraDownPaymentFlag == 0) {
                holder.setText(R.id.tv_payment, "支付方式：全款")
            } else {
                holder.setText(R.id.tv_payment, "支付方式：定金")
            }
            // Codes 0 and 10 show the delete and pay buttons; 40 shows only a confirm button; 70
            // and 71 show only a review button; 80 to 82, 90 and 91 show only delete; every other
            // listed code hides both. Codes not listed fall to the empty else, so the rows stay
            // hidden from the reset above.
            when (bean.orderProgress) {
                0 -> {
                    holder.setText(R.id.tv_status, "待支付")
                    holder.setVisible(R.id.item_label, true)
                    holder.setVisible(R.id.bt_pay, true)
                    holder.setText(R.id.bt_pay, "支付")
                }
                10 -> {
                    holder.setVisible(R.id.item_label, true)
                    holder.setVisible(R.id.bt_pay, true)
                    holder.setText(R.id.bt_pay, "支付")
                    holder.setText(R.id.tv_status, "待支付")
                }
                20 -> {
                    holder.setVisible(R.id.item_label, false)
                    holder.setVisible(R.id.bt_pay, false)
                    holder.setText(R.id.tv_status, "支付中")
                }
                30 -> {
                    holder.setVisible(R.id.item_label, false)
                    holder.setVisible(R.id.bt_pay, false)
                    // The button stays hidden here, so this label is never seen or clicked in this
                    // state.
                    holder.setText(R.id.bt_pay, "查看")
                    holder.setText(R.id.tv_status, "支付成功")
                }
                31 -> {
                    holder.setVisible(R.id.item_label, false)
                    holder.setVisible(R.id.bt_pay, false)
                    holder.setText(R.id.tv_status, "申请退款")
                }
                32 -> {
                    holder.setVisible(R.id.item_label, false)
                    holder.setVisible(R.id.bt_pay, false)
                    holder.setText(R.id.bt_pay, "查看")
                    holder.setText(R.id.tv_status, "待发货")
                }
                // The action button reads 确认 here, which matches neither label checked in the
                // click handler, so tapping it calls no listener.
                40 -> {
                    holder.setVisible(R.id.item_label, false)
                    holder.setVisible(R.id.bt_pay, true)
                    holder.setText(R.id.bt_pay, "确认")
                    holder.setText(R.id.tv_status, "待确认")
                }
                51 -> {
                    holder.setVisible(R.id.item_label, false)
                    holder.setVisible(R.id.bt_pay, false)
                    holder.setText(R.id.tv_status, "申请退款")
                }
                52 -> {
                    holder.setVisible(R.id.item_label, false)
                    holder.setVisible(R.id.bt_pay, false)
                    holder.setText(R.id.tv_status, "退款中")
                }
                53 -> {
                    holder.setVisible(R.id.item_label, false)
                    holder.setVisible(R.id.bt_pay, false)
                    holder.setText(R.id.tv_status, "退款中")
                }
                60 -> {
                    holder.setVisible(R.id.item_label, false)
                    holder.setVisible(R.id.bt_pay, false)
                    holder.setText(R.id.tv_status, "退款中")
                }
                61 -> {
                    holder.setVisible(R.id.item_label, false)
                    holder.setVisible(R.id.bt_pay, false)
                    holder.setText(R.id.tv_status, "退款成功")
                }
                // Both 70 and 71 label the button 评价, which the click handler routes to
                // mOnCommentListener.
                70 -> {
                    holder.setVisible(R.id.item_label, false)
                    holder.setVisible(R.id.bt_pay, true)
                    holder.setText(R.id.bt_pay, "评价")
                    holder.setText(R.id.tv_status, "待评价")
                }
                71 -> {
                    holder.setVisible(R.id.item_label, false)
                    holder.setVisible(R.id.bt_pay, true)
                    holder.setText(R.id.bt_pay, "评价")
                    holder.setText(R.id.tv_status, "待评价")
                }
                80 -> {
                    holder.setVisible(R.id.item_label, true)
                    holder.setVisible(R.id.bt_pay, false)
                    holder.setText(R.id.tv_status, "交易完成")
                }
                81 -> {
                    holder.setVisible(R.id.item_label, true)
                    holder.setVisible(R.id.bt_pay, false)
                    holder.setText(R.id.tv_status, "交易完成")
                }
                82 -> {
                    holder.setVisible(R.id.item_label, true)
                    holder.setVisible(R.id.bt_pay, false)
                    holder.setText(R.id.tv_status, "交易完成")
                }
                90 -> {
                    holder.setVisible(R.id.item_label, true)
                    holder.setVisible(R.id.bt_pay, false)
                    holder.setText(R.id.tv_status, "订单已取消")
                }
                91 -> {
                    holder.setVisible(R.id.item_label, true)
                    holder.setVisible(R.id.bt_pay, false)
                    holder.setText(R.id.tv_status, "订单已取消")
                }
                else -> {
                }
            }
            // Listeners are set again on every bind, replacing any from the row's earlier binding,
            // so each click reports the position of the order currently shown.
            val deleteButton = holder.getView<Button>(R.id.item_label)
            deleteButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (mOnDeleteListener != null) {
                        mOnDeleteListener!!.onDelete(holder.itemView, position)
                    }
                }
            })
            // One button serves several actions; what a click does depends on the label the when
            // block gave it for this order.
            val payButton = holder.getView<Button>(R.id.bt_pay)
            payButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The button's current label decides whether it pays or opens the comment page
                    // This compares the visible text, so the labels set in the when above must
                    // stay exactly equal to these strings.
                    if (payButton.text.toString() == "支付") {
                        if (mOnPayListener != null) {
                            mOnPayListener!!.onPay(holder.itemView, position)
                        }
                    } else {
                        // Any label other than 支付 or 评价 falls through with no callback.
                        if (payButton.text.toString() == "评价") {
                            if (mOnCommentListener != null) {
                                mOnCommentListener!!.onComment(holder.itemView, position)
                            }
                        }
                    }
                }
            })
        }
    }
}
