/*
 * Shows a list of image address strings as circular icons in a RecyclerView, using the jingbin
 * base adapter with item_icon as each row's layout. On each bind the string goes to Glide, which
 * crops the image to a circle and shows icon_load_failure if loading fails.
 */
package com.renvarix.blossom.ui.home.adapter

import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class IconAdapter(data: MutableList<String>) : BaseByRecyclerViewAdapter<String, BaseByViewHolder<String>>(data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<String> {
        // Every row uses the same layout, so viewType is not consulted.
        return MyHolder(parent,R.layout.item_icon)
    }

    inner class MyHolder(viewGroup: ViewGroup, layoutId: Int) : BaseByViewHolder<String>(viewGroup, layoutId) {
        override fun onBaseBindView(holder: BaseByViewHolder<String>, bean: String, position: Int) {
            val option = RequestOptions.circleCropTransform()
            if(bean.startsWith("https://")){
                Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                    .load(bean)
                    .apply(option)
                    .error(R.mipmap.icon_load_failure)
                    .into(holder.getView<ImageView>(R.id.iv_icon))
            }else{
                // Relative paths are resolved against the image host
                Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                    .load("https://static.example/${bean}")
                    .apply(option)
                    .error(R.mipmap.icon_load_failure)
                    .into(holder.getView<ImageView>(R.id.iv_icon))
            }
        }
    }
}
