/*
 * Renders one row per product specification: the specification name, decoded from HTML, and a
 * LabelsView of its values, with a unit added to numeric ones. The chosen value is written back
 * into the bean as "specId:valueId" in specification.selectId, so a rebind restores it and the
 * caller can read the choices from the data list. Two optional listeners are held: one hears about
 * each label click and every bind, and the other hears when the last row is bound.
 */
package com.renvarix.blossom.ui.service.adapter

import android.text.Html
import android.view.View
import android.view.ViewGroup
import com.donkingliang.labels.LabelsView
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.service.bean.SpuDetailBean
import com.renvarix.blossom.utils.HtmlUtils
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class SpecificationAdapter(data: List<SpuDetailBean.DataBean.SpeBean>) : BaseByRecyclerViewAdapter<SpuDetailBean.DataBean.SpeBean, BaseByViewHolder<SpuDetailBean.DataBean.SpeBean>>(data) {
    /**
     * Stays null until setOnItemSelectListener is called; while it is null, a click only updates
     * the bean.
     */
    private var mOnItemSelectListener: OnItemSelectListener? = null
    private var mOnLoadSucessListener: OnLoadSucessListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<SpuDetailBean.DataBean.SpeBean> {
        return MyHolder(parent, R.layout.item_specifications_dialog)
    }

    inner class MyHolder(viewGroup: ViewGroup?, layoutId: Int) :
        BaseByViewHolder<SpuDetailBean.DataBean.SpeBean>(viewGroup, layoutId) {
        override fun onBaseBindView(holder: BaseByViewHolder<SpuDetailBean.DataBean.SpeBean>, bean: SpuDetailBean.DataBean.SpeBean, position: Int) {
            // The name goes through HtmlUtils.replace and then Html.fromHtml, so any markup in it
            // shows as styled text.
            holder.setText(R.id.tv_specification, Html.fromHtml(HtmlUtils.replace(bean.specification!!.specificationName)))
            val labelsView = holder.getView<LabelsView>(R.id.labels)
            val list: MutableList<String> = ArrayList()
            // With specificationNumberFlag 1, value "64" and unit "GB" give the label "64GB"; any
            // other flag gives "64" alone.
            for (values in bean.values!!) {
                if (bean.specification!!.specificationNumberFlag == 1) {
                    list.add(values.value!! + bean.specification!!.specificationUnit)
                } else {
                    list.add(values.value!!)
                }

            }
            labelsView.setLabels(list)
            // A click selects that one label and records the id pair, so spec id 5 with value id
            // 12 gives "5:12".
            labelsView.setOnLabelClickListener { label, data, position1 ->
                labelsView.setSelects(position1)
                bean.specification!!.selectId = bean.specification!!.id.toString() + ":" + bean.values!![position1].id
                if (mOnItemSelectListener != null) {
                    mOnItemSelectListener!!.onItemSelect(holder.itemView, position1)
                }
            }
            //初始化时通知选中第一项
            if (mOnItemSelectListener != null) {
                // This fires with 0 on every bind, before the saved choice is restored, so the
                // listener sees 0 even when another value is selected.
                mOnItemSelectListener!!.onItemSelect(holder.itemView, 0)
            }
            // selectId must not be null here; an empty string means no value has been chosen yet.
            if (bean.specification!!.selectId!!.isNotEmpty()) {
                var pos = 0
                for (values in bean.values!!) {
                    run {
                        // Matches the part after the colon against each value id, and pos counts
                        // values to give the label index; if no id matches, no label is selected
                        // here.
                        if (bean.specification!!.selectId!!.toString().split(":").toTypedArray()[1].toInt() == values.id) {
                            labelsView.setSelects(pos)
                        }
                        pos++
                    }
                }
            } else {
                // Defaults to the first value, which needs the values list to have at least one
                // entry.
                bean.specification!!.selectId = bean.specification!!.id.toString() + ":" + bean.values!![0].id
                labelsView.setSelects(0)
            }
            // Fires only when the row being bound is the last one in data, and it fires again each
            // time that row is rebound; the position passed is always 0.
            if (data.size - 1 == position) {
                if (mOnLoadSucessListener != null) {
                    mOnLoadSucessListener!!.onLoadSucess(holder.itemView, 0)
                }
            }
        }
    }

    interface OnItemSelectListener {
        fun onItemSelect(view: View?, position: Int)
    }

    fun setOnItemSelectListener(onItemSelectListener: OnItemSelectListener) {
        mOnItemSelectListener = onItemSelectListener
    }

    interface OnLoadSucessListener {
        fun onLoadSucess(view: View?, position: Int)
    }

    fun setOnLoadSucessListener(onLoadSucessListener: OnLoadSucessListener) {
        mOnLoadSucessListener = onLoadSucessListener
    }
}
