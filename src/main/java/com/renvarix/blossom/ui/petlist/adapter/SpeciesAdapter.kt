/*
 * Shows pet types as item_species rows, each labelled with its type. Each row gets a darker or
 * lighter gray background, chosen from its isSelected flag. The kept Context resolves those
 * colors. A change of selection shows only once the owner updates the flag and has the rows bound
 * again.
 */
package com.renvarix.blossom.ui.petlist.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.renvarix.blossom.R
import com.renvarix.blossom.ui.petlist.bean.AllCwTypesBean

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class SpeciesAdapter(data: List<AllCwTypesBean.DataBean>, var context: Context) :
    BaseByRecyclerViewAdapter<AllCwTypesBean.DataBean, BaseByViewHolder<AllCwTypesBean.DataBean>>(
        data
    ) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseByViewHolder<AllCwTypesBean.DataBean> = MyHolder(parent, R.layout.item_species)

    inner class MyHolder(viewGroup: ViewGroup?, layoutId: Int) :
        BaseByViewHolder<AllCwTypesBean.DataBean>(viewGroup, layoutId) {
        override fun onBaseBindView(
            holder: BaseByViewHolder<AllCwTypesBean.DataBean>,
            bean: AllCwTypesBean.DataBean,
            position: Int
        ) {
            holder.setText(R.id.character, bean.type)

            // Both branches set the background, so a recycled row never keeps the color from the
            // item it showed before.
            if (bean.isSelected) {
                holder.getView<RelativeLayout>(R.id.rl_bg).setBackgroundColor(
                    ContextCompat.getColor(context, R.color.gray_9b)
                )
            } else {
                holder.getView<RelativeLayout>(R.id.rl_bg).setBackgroundColor(
                    ContextCompat.getColor(context, R.color.gray_d8)
                )
            }
        }
    }
}
