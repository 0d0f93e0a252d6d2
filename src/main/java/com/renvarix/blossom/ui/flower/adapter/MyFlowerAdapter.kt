/*
 * Shows the user's posts in a recycler list, one item_flower_user cell per
 * LoginUserPostBean.DataBean. Each bind parses the post's postImages JSON array text, loads the
 * first path as the cover or clears it, writes the like count and tints the like icon. The delete
 * icon forwards the bound position to the last listener given to setOnDeleteClickListener, and
 * taps do nothing until one is set.
 */
package com.renvarix.blossom.ui.flower.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

import com.renvarix.blossom.R
import com.renvarix.blossom.ui.flower.bean.LoginUserPostBean
import com.renvarix.blossom.utils.ImageLoad
import com.renvarix.blossom.utils.NumUtils
import com.renvarix.blossom.view.IconFontTextView

import org.json.JSONArray

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class MyFlowerAdapter(data: List<LoginUserPostBean.DataBean>): BaseByRecyclerViewAdapter<LoginUserPostBean.DataBean,BaseByViewHolder<LoginUserPostBean.DataBean>>(data){
    /**
     * Stays null until setOnDeleteClickListener runs. It is read on each delete tap, not at bind,
     * so a listener set after binding still takes effect.
     */
    var mOnDeleteClickListener:OnDeleteClickListener?=null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<LoginUserPostBean.DataBean> {
        return MyHolder(parent, R.layout.item_flower_user)
    }

    fun setOnDeleteClickListener(onDeleteClickListener:OnDeleteClickListener){
        mOnDeleteClickListener = onDeleteClickListener
    }

    inner class MyHolder(viewGroup: ViewGroup, layoutId: Int) : BaseByViewHolder<LoginUserPostBean.DataBean>(viewGroup, layoutId) {
        override fun onBaseBindView(holder: BaseByViewHolder<LoginUserPostBean.DataBean>, bean: LoginUserPostBean.DataBean, position: Int) {
            val list = mutableListOf<String>()
            // Null or empty text skips parsing and leaves the list empty. Any other text must be a
            // JSON array, or the JSONArray constructor throws.
            if (bean.postImages!=null&&bean.postImages!!.isNotEmpty()){
                val array = JSONArray(bean.postImages)
                // For an empty array the range is 0..-1, so nothing is added.
                for( index in 0..array.length()-1){
                    list.add(array.get(index).toString())
                }
            }
            if (list.isNotEmpty()) {
                // Only the first image path is used, appended to a fixed base address.
                ImageLoad.loadIntoUseFitWidth(holder.getView<ImageView>(R.id.iv_cover).context, "https://images.example/" +list[0], R.mipmap.icon_white,holder.getView<ImageView>(R.id.iv_cover))
            } else {
                // No images: the cover a recycled cell showed before is cleared.
                Glide.with(holder.getView<ImageView>(R.id.iv_cover).context).clear(holder.getView<ImageView>(R.id.iv_cover))
                holder.getView<ImageView>(R.id.iv_cover).setImageDrawable(null)
            }
            holder.setText(R.id.tv_likecount, NumUtils.numberFilter(bean.likeNum))
            val view = holder.getView<IconFontTextView>(R.id.iv_like)
            // Set on every bind, whatever the bean's likeFlag or userLikeFlag holds.
            view.setTextColor(view.context.resources.getColor(R.color.color_FF0041))
            holder.getView<ImageView>(R.id.iv_delete).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (mOnDeleteClickListener!=null){
                        // Passes the position captured when this cell was last bound.
                        mOnDeleteClickListener!!.onDeleteClick(position)
                    }
                }
            })
        }
    }

    interface OnDeleteClickListener{
        fun onDeleteClick(position: Int)
    }
}
