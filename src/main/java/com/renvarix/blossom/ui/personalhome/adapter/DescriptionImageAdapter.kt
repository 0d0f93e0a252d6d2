/*
 * Shows a list of image paths, loading each one into an item_descriptionimage1 row through
 * ImageLoad.loadIntoUseFitWidth.
 */
package com.renvarix.blossom.ui.personalhome.adapter

import android.view.ViewGroup
import android.widget.ImageView

import com.renvarix.blossom.R
import com.renvarix.blossom.utils.ImageLoad

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class DescriptionImageAdapter(data: List<String>) : BaseByRecyclerViewAdapter<String, BaseByViewHolder<String>>(data) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<String> {
        return MyHolder(parent, R.layout.item_descriptionimage1)
    }

    inner class MyHolder(viewGroup: ViewGroup, layoutId: Int) : BaseByViewHolder<String>(viewGroup, layoutId) {
        /**
         * Each bean is joined to the file host prefix without checking for a full URL. The loader
         * is given the image view's context, the icon_white resource and the target view.
         */
        override fun onBaseBindView(holder: BaseByViewHolder<String>, bean: String, position: Int) {
            ImageLoad.loadIntoUseFitWidth(holder.getView<ImageView>(R.id.iv_image).context,
                    "https://files.example/" + bean, R.mipmap.icon_white, holder.getView<ImageView>(R.id.iv_image))
        }
    }
}
