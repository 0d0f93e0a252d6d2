/*
 * Binds service deduction tickets to rows of a RecyclerView built from the item_cardticket layout.
 * onCreateViewHolder makes a MyHolder for each row. Its onBaseBindView fills the logo, merchant
 * name, ticket title, price, expiry and action button from one ServiceTicketBean.DataBean. Taps on
 * the button go to the OnNextClickListener in mOnNextClickListener, which is read at click time,
 * so it can be set through setOnNextClickeListener before or after rows are bound.
 */
package com.renvarix.blossom.ui.cardticketcenter.adapter

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.cardticketcenter.bean.ServiceTicketBean
import com.renvarix.blossom.utils.HtmlUtils

import java.text.DecimalFormat

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class ServiceTicketAdapter(data: List<ServiceTicketBean.DataBean>) :
    BaseByRecyclerViewAdapter<ServiceTicketBean.DataBean, BaseByViewHolder<ServiceTicketBean.DataBean>>(data) {


    /**
     * Null until setOnNextClickeListener is called; while it is null, taps on a row button do
     * nothing.
     */
    var mOnNextClickListener: OnNextClickListener? = null

    var data = ArrayList<ServiceTicketBean.DataBean>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseByViewHolder<ServiceTicketBean.DataBean> {
        // Every row uses the same layout and holder whatever the viewType.
        return MyHolder(parent, R.layout.item_cardticket)
    }

    fun setOnNextClickeListener(onNextClickListener: OnNextClickListener) {
        mOnNextClickListener = onNextClickListener
    }

    /**
     * Declared inner so the click handler can read the adapter's mOnNextClickListener.
     */
    inner class MyHolder(viewGroup: ViewGroup, layoutId: Int) :
        BaseByViewHolder<ServiceTicketBean.DataBean>(
            viewGroup,
            layoutId
        ) {

        override fun onBaseBindView(
            holder: BaseByViewHolder<ServiceTicketBean.DataBean>,
            bean: ServiceTicketBean.DataBean,
            position: Int
        ) {
            // The logo address is a fixed base URL with merchantLogo appended, so the bean holds
            // only the trailing path.
            Glide.with(holder.getView<ImageView>(R.id.iv_logo).context)
                .load("https://images.example/" + bean.merchantLogo)
                .into(holder.getView(R.id.iv_logo))
            // The name goes through HtmlUtils.replace and then Html.fromHtml, so markup in it is
            // rendered rather than shown as tags.
            holder.setText(
                R.id.tv_merchantname,
                Html.fromHtml(HtmlUtils.replace(bean.merchantName))
            )

            holder.setText(
                R.id.tv_ticketName,
                "服务抵扣券（仅限 ${Html.fromHtml(
                    HtmlUtils.replace(
                        bean.orderSpuCameraTitle
                    )
                )} 服务使用）"
            )


            // ticketPrice is in hundredths and is divided as a Double so the fraction is kept:
            // 1250 becomes 12.5, which is shown as ￥12.50.
            holder.setText(
                R.id.tv_price,
                "￥${DecimalFormat("0.00").format((bean.ticketPrice.toDouble() / 100))}"
            )
            // Null, empty and the literal text "null" all count as no expiry and get the permanent
            // label. Otherwise only the text before the first space is shown, which drops any time
            // part.
            if (!bean.ticketExpreTime.isNullOrEmpty() && !bean.ticketExpreTime.equals("null")) {
                holder.setText(
                    R.id.tv_vevilidate,
                    "有效期至：${bean.ticketExpreTime!!.split(" ")[0]}"
                )
            } else
                holder.setText(R.id.tv_vevilidate, "有效期：永久")
            // kTypeUse and kTypeClose share the details label. Any other progress value leaves the
            // button text unchanged.
            if (bean.ticketProgress == "kTypeUnUse") {
                val bt_next = holder.getView<Button>(R.id.bt_next)
                bt_next.text = "去使用"
            } else if (bean.ticketProgress == "kTypeUse") {
                val bt_next = holder.getView<Button>(R.id.bt_next)
                bt_next.text = "查看详情"
            } else if (bean.ticketProgress == "kTypeClose") {
                val bt_next = holder.getView<Button>(R.id.bt_next)
                bt_next.text = "查看详情"
            }
            // The position captured at bind time is passed to the listener together with the row
            // view.
            holder.getView<Button>(R.id.bt_next).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(view: View?) {
                    if (mOnNextClickListener != null) {
                        mOnNextClickListener!!.onNextClick(holder.itemView, position)
                    }
                }
            })


        }

    }

    interface OnNextClickListener {
        fun onNextClick(view: View, position: Int)
    }

}
