/*
 * Binds a list of common-problem entries to RecyclerView rows built from item_common_problem, and
 * each row shows only the entry's problem text. That text is first passed through
 * HtmlUtils.replace and then through Html.fromHtml, so the row displays the string as rendered
 * HTML rather than as raw markup.
 */
package com.renvarix.blossom.ui.commonproblem.adapter

import android.text.Html
import android.view.ViewGroup

import com.renvarix.blossom.R
import com.renvarix.blossom.ui.commonproblem.bean.CommonProblemBean
import com.renvarix.blossom.utils.HtmlUtils

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class CommonProblemAdapter constructor(data: MutableList<CommonProblemBean.DataBean>) : BaseByRecyclerViewAdapter<CommonProblemBean.DataBean, BaseByViewHolder<CommonProblemBean.DataBean>>(data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<CommonProblemBean.DataBean> {
        // Every row uses the same layout, so viewType is ignored here.
        return MyHolder(parent, R.layout.item_common_problem)
    }
    inner  class MyHolder: BaseByViewHolder<CommonProblemBean.DataBean> {
        constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

        override fun onBaseBindView(holder: BaseByViewHolder<CommonProblemBean.DataBean>, bean: CommonProblemBean.DataBean, position: Int) {
            holder.setText(R.id.tv_question, Html.fromHtml(HtmlUtils.replace(bean.problem)))

        }

    }

}
