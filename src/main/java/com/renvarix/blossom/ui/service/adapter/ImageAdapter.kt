package com.renvarix.blossom.ui.service.adapter

import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.renvarix.blossom.R
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class ImageAdapter(data: List<String>) : BaseByRecyclerViewAdapter<String, BaseByViewHolder<String>>(data) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<String> {
        return MyHolder(parent, R.layout.item_image1)
    }

    inner class MyHolder(viewGroup: ViewGroup?, layoutId: Int) :
        BaseByViewHolder<String>(viewGroup, layoutId) {
        override fun onBaseBindView(holder: BaseByViewHolder<String>, bean: String, position: Int) {
            if (bean.startsWith("https://")) {
                Glide.with(holder.getView<ImageView>(R.id.iv_image).context)
                    .load(bean)
                    .into(holder.getView<ImageView>(R.id.iv_image))
            } else {
                Glide.with(holder.getView<ImageView>(R.id.iv_image).context)
                    .load("https://images.example/" + bean)
                    .into(holder.getView<ImageView>(R.id.iv_image))
            }

        }
    }
}
