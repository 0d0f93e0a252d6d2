/*
 * Binds a list of task rows for a RecyclerView. Each row shows an icon, a title, point and coin
 * rewards, and an action button whose label, colour and click behaviour depend on the task's id
 * and today's finish flag. The adapter creates MyHolder for every view type, and the holder reads
 * the adapter's data list and listener at bind time. A click on an unfinished task's button passes
 * the task id to the listener last set through setOnItemSelectListener. Finished tasks get a gray
 * button that does nothing.
 */
package com.renvarix.blossom.ui.members.adapter

import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.members.bean.MembersBean

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class MembersAdapter(data: MutableList<MembersBean.DataBean.WorkListBean>) :
    BaseByRecyclerViewAdapter<MembersBean.DataBean.WorkListBean, BaseByViewHolder<MembersBean.DataBean.WorkListBean>>(
        data
    ) {
    /**
     * Stays null until setOnItemSelectListener is called, and the safe call drops clicks while it
     * is null.
     */
    var mOnItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseByViewHolder<MembersBean.DataBean.WorkListBean> {
        // Every viewType gets the same layout and holder class.
        return MyHolder(parent, R.layout.item_member)
    }


    interface OnItemClickListener {
        /**
         * Receives the bean's id, which is force-unwrapped when the button is clicked.
         */
        fun onItemClick(id: Int)
    }

    fun setOnItemSelectListener(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }

    inner class MyHolder(viewGroup: ViewGroup?, layoutId: Int) :
        BaseByViewHolder<MembersBean.DataBean.WorkListBean>(viewGroup, layoutId) {
        override fun onBaseBindView(
            holder: BaseByViewHolder<MembersBean.DataBean.WorkListBean>,
            bean: MembersBean.DataBean.WorkListBean,
            position: Int
        ) {
            // Hides the separator on the last row, so with 5 items it is hidden at position 4.
            if (position == data.size - 1)
                holder.setVisible(R.id.view_line, false)
            val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
            // The image URL is a fixed prefix followed by bean.pic, loaded by Glide into the icon
            // view.
            Glide.with(ivIcon.context).load("https://api.example/" + bean.pic).into(holder.getView<ImageView>(R.id.iv_icon))
            holder.setText(R.id.tv_title, bean.title)
            // Rewards get a "+" prefix, so an active value of 10 shows as "+10积分".
            holder.setText(R.id.tv_active, "+${bean.active}积分")
            holder.setText(R.id.tv_hb, "+${bean.hb}花币")
            // The two branches differ only in the unfinished label: id 1 shows the sign-in label,
            // and every other id shows the "go complete" label.
            when {
                // The task with id 1 is the daily sign-in
                bean.id == 1 -> {
                    when {
                        // Only a flag of 0 counts as unfinished, and any other value falls to the
                        // completed state.
                        bean.todayFinishFlag == 0 -> {
                            holder.setText(R.id.bt_next, "签到")
                            holder.getView<Button>(R.id.bt_next).setBackgroundResource(R.drawable.button_login_shape_yellow)
                            holder.getView<Button>(R.id.bt_next).setOnClickListener {
                                mOnItemClickListener?.onItemClick(bean.id!!)
                            }
                        }
                        else -> {
                            holder.setText(R.id.bt_next, "已完成")
                            holder.getView<Button>(R.id.bt_next).setBackgroundResource(R.drawable.button_login_shape_gray)
                            // An empty listener replaces any listener left over from a recycled
                            // row, so a finished task's button does nothing.
                            holder.getView<Button>(R.id.bt_next).setOnClickListener {}
                        }
                    }
                }
                else -> {
                    when {
                        bean.todayFinishFlag == 0 -> {
                            holder.setText(R.id.bt_next, "去完成")
                            holder.getView<Button>(R.id.bt_next).setBackgroundResource(R.drawable.button_login_shape_yellow)
                            holder.getView<Button>(R.id.bt_next).setOnClickListener {
                                mOnItemClickListener?.onItemClick(bean.id!!)
                            }
                        }
                        else -> {
                            holder.setText(R.id.bt_next, "已完成")
                            holder.getView<Button>(R.id.bt_next).setBackgroundResource(R.drawable.button_login_shape_gray)
                            holder.getView<Button>(R.id.bt_next).setOnClickListener {}
                        }
                    }
                }
            }
        }
    }

}
