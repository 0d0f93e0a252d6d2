/*
 * Binds each InsuranceBean.DataBean to an item_insurance row, filling five labelled text views
 * from its fields, with the dates shown as start~end. The text is built with string templates, so
 * a null string field shows as the literal null.
 */
package com.renvarix.blossom.ui.insurance.adapter

import android.view.ViewGroup

import com.renvarix.blossom.R
import com.renvarix.blossom.ui.insurance.bean.InsuranceBean

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class InsuranceAdapter(data: MutableList<InsuranceBean.DataBean>) : BaseByRecyclerViewAdapter<InsuranceBean.DataBean, BaseByViewHolder<InsuranceBean.DataBean>>(data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<InsuranceBean.DataBean> {
        return MyHolder(parent,R.layout.item_insurance)
    }
    inner class MyHolder(viewGroup: ViewGroup, layoutId: Int): BaseByViewHolder<InsuranceBean.DataBean>(viewGroup,layoutId){
        override fun onBaseBindView(holder: BaseByViewHolder<InsuranceBean.DataBean>, bean: InsuranceBean.DataBean, position: Int) {
            holder.setText(R.id.tv_type,"产品名称：${bean.cpmc}")
            holder.setText(R.id.tv_insurance_num,"保单号：${bean.bdh}")
            // be and bf are parsed to Double before display, so they must hold numeric strings;
            // for example "500" is shown as 500.0.
            holder.setText(R.id.tv_forehead,"保险额度：${bean.be.toString().toDouble()}元")
            holder.setText(R.id.tv_premium,"保险费用：${bean.bf.toString().toDouble()}元")
            holder.setText(R.id.tv_time,"有效时间：${bean.qssj}~${bean.jssj}")
        }
    }
}
