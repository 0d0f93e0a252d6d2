/*
 * Shows a list of strings in a RecyclerView, inflating item_emoji for every row and putting each
 * string as-is into its tv_emoji text view.
 */
package com.renvarix.blossom.im.adapter

import android.view.ViewGroup

import com.renvarix.blossom.R

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class EmojiAdapter : BaseByRecyclerViewAdapter<String, BaseByViewHolder<String>>() {

    /**
     * Every view type gets the same holder, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<String> {
        return MyHolder(parent, R.layout.item_emoji)
    }

    inner class MyHolder(parent: ViewGroup, layoutId: Int) : BaseByViewHolder<String>(parent, layoutId) {
        override fun onBaseBindView(holder: BaseByViewHolder<String>, bean: String, position: Int) {
            holder.setText(R.id.tv_emoji, bean)
        }
    }
}
