/*
 * Binds pet records into item_petlist rows: onCreateViewHolder makes a MyHolder for each row, and
 * MyHolder.onBaseBindView fills the text fields, loads the photo with Glide and wires the more
 * icon. Every row's more icon forwards its view and bound position to the single
 * OnMoreClickListener held by the adapter, set through setOnMoreClickListener.
 */
package com.renvarix.blossom.ui.petlist.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.petlist.bean.AllCwInfoBean

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class CardsAdapter(data: List<AllCwInfoBean.DataBean>) :
    BaseByRecyclerViewAdapter<AllCwInfoBean.DataBean, BaseByViewHolder<AllCwInfoBean.DataBean>>(
        data
    ) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseByViewHolder<AllCwInfoBean.DataBean> {
        return MyHolder(parent, R.layout.item_petlist)
    }

    /**
     * This field is read when the icon is clicked, not when the row is bound, so a listener set
     * after binding still gets clicks. While it is null, clicks do nothing.
     */
    var mOnMoreClickListener: OnMoreClickListener? = null

    inner class MyHolder(viewGroup: ViewGroup?, layoutId: Int) :
        BaseByViewHolder<AllCwInfoBean.DataBean>(viewGroup, layoutId) {
        override fun onBaseBindView(
            holder: BaseByViewHolder<AllCwInfoBean.DataBean>,
            bean: AllCwInfoBean.DataBean,
            position: Int
        ) {
            holder.setText(R.id.tv_username, bean.name)
            // The photo field is appended to a fixed base address, so it is treated as a relative
            // path. Glide is scoped to the image view's own context.
            Glide.with(holder.getView<ImageView>(R.id.iv_avatar).context)
                .load("https://api.example/" + bean.photo)
                .into(holder.getView(R.id.iv_avatar));

            holder.setText(R.id.tv_sex, "性别：" + bean.sex)
            holder.setText(R.id.tv_type, "品种：" + bean.pzName)
            // A value like 2020-05-01 12:00:00 becomes 2020-05-01 after the split. A null or empty
            // value skips this setText.
            if (!bean.csrq.isNullOrEmpty()) {
                // Only the date part before the first space is shown
                holder.setText(R.id.tv_csrq, "出生日期：" + bean.csrq!!.split(" ")[0])
            }

            if (!bean.color.isNullOrEmpty()) {
                holder.setText(R.id.tv_color, "毛色：" + bean.color)
            }
            // A height of zero or less is treated as absent, and its label is not set.
            if (bean.height > 0) {
                holder.setText(R.id.tv_height, "肩高：" + bean.height)
            }
            // If ym or jy is null, Kotlin's string concatenation writes it as the text null.
            holder.setText(R.id.tv_info, "备注：" + bean.ym + "," + bean.jy)

            holder.getView<ImageView>(R.id.iv_more)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (mOnMoreClickListener != null) {
                            // The position is the one captured when the row was bound, not a fresh
                            // lookup.
                            mOnMoreClickListener!!.onMoreClick(v, position)
                        }
                    }
                })
        }
    }

    fun setOnMoreClickListener(onMoreClickListener: OnMoreClickListener) {
        mOnMoreClickListener = onMoreClickListener
    }

    interface OnMoreClickListener {
        fun onMoreClick(view: View, position: Int)
    }
}
