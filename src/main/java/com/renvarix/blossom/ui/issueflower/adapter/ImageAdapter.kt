/*
 * Shows a grid of picked images plus an add slot, choosing each row's layout from whether its
 * PostImageBean has a url. Image rows show a progress overlay until progress reaches 100, then a
 * delete button. A notify with a payload takes a lighter path in onBindViewHolder that only
 * toggles those views. Taps on an image, its delete button or the add slot go to three optional
 * listeners, each set separately and ignored while unset.
 */
package com.renvarix.blossom.ui.issueflower.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.donkingliang.imageselector.utils.UriUtils
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.issueflower.bean.PostImageBean
import com.renvarix.blossom.view.ProcessImageView

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class ImageAdapter : BaseByRecyclerViewAdapter<PostImageBean, BaseByViewHolder<PostImageBean>>() {

    // An item with an empty url is the "add image" slot (type 0); others are images (type 1)
    override fun getItemViewType(position: Int): Int {
        val url = getData()[position].url
        // url must not be null, since the !! throws on null, so every item, including the add
        // slot, needs at least an empty string.
        return if (!url!!.isEmpty()) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<PostImageBean> {
        return if (1 == viewType) {
            ImageHolder(parent, R.layout.item_image2)
        } else {
            AddHolder(parent, R.layout.item_image_issueflower)
        }
    }

    /**
     * Any non-empty payload list takes the partial path, whatever it holds; an empty list runs the
     * full bind in the holder, which also reloads the picture.
     */
    override fun onBindViewHolder(holder: BaseByViewHolder<PostImageBean>, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val bean = getData()[position]
            val processImage: ProcessImageView? = holder.getView(R.id.process_img)
            val deleteImage: ImageView = holder.getView(R.id.iv_delete)
            // Progress 100 hides the overlay and shows delete, 0 hides delete, and any value
            // between only advances the overlay. The full bind in ImageHolder also loads the picture
            // and sets both views for every value, since its view may have shown another item.
            if (bean.progress == 100) {
                processImage!!.visibility = View.GONE
                deleteImage.visibility = View.VISIBLE
            } else if (bean.progress == 0) {
                deleteImage.visibility = View.GONE
            } else {
                // Example: progress 40 sets the overlay to 40 and leaves delete as the last full
                // bind set it.
                processImage!!.setProgress(bean.progress)
            }
        }
    }

    inner class ImageHolder(viewGroup: ViewGroup, layoutId: Int) : BaseByViewHolder<PostImageBean>(viewGroup, layoutId) {
        /**
         * Every branch reloads the picture and sets the visibility of both the overlay and delete,
         * so a recycled view keeps no state from its previous item.
         */
        override fun onBaseBindView(holder: BaseByViewHolder<PostImageBean>, bean: PostImageBean, position: Int) {
            val processImage: ProcessImageView? = holder.getView(R.id.process_img)
            val ivImage: ImageView = holder.getView(R.id.iv_image)
            val ivDelete: ImageView = holder.getView(R.id.iv_delete)
            if (bean.progress == 100) {
                processImage!!.visibility = View.GONE
                ivDelete.visibility = View.VISIBLE
                Glide.with(ivImage.context).load(UriUtils.getImageContentUri(ivImage.context, bean.url)).into(ivImage)
            } else if (bean.progress == 0) {
                // Logs the url at error level before loading; url must be non-null here.
                Log.e("bean.url",bean.url!!)
                processImage!!.visibility = View.VISIBLE
                ivDelete.visibility = View.GONE
                Glide.with(ivImage.context).load(UriUtils.getImageContentUri(ivImage.context, bean.url)).into(ivImage)
            } else {
                processImage!!.visibility = View.VISIBLE
                ivDelete.visibility = View.GONE
                processImage.setProgress(bean.progress)
                Glide.with(ivImage.context).load(UriUtils.getImageContentUri(ivImage.context, bean.url)).into(ivImage)
            }

            // Reports the position captured at this bind, so an item whose index changes needs a
            // rebind to report its new one.
            ivImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (null != mOnImageClickListener) {
                        mOnImageClickListener!!.onImageClick(holder.itemView, position)
                    }
                }
            })

            (holder.getView(R.id.iv_delete) as ImageView).setImageResource(R.mipmap.icon_close)
            (holder.getView(R.id.iv_delete) as ImageView).setOnClickListener(object : View.OnClickListener {
                // Passes the row's itemView and its bind-time position; with no delete listener
                // set, the tap does nothing.
                override fun onClick(v: View?) {
                    if (null != mOnItemDeleteClickListener) {
                        mOnItemDeleteClickListener!!.onItemDeleteClick(holder.itemView, position)
                    }
                }
            })
        }
    }

    interface OnImageClickListener {
        fun onImageClick(v: View, position: Int)
    }

    /**
     * Public and nullable: the setter accepts only non-null values, but the field can be cleared
     * directly, which is why each click checks it before calling.
     */
    var mOnImageClickListener: OnImageClickListener? = null

    fun setOnImageClickListener(onImageClickListener: OnImageClickListener) {
        this.mOnImageClickListener = (onImageClickListener)
    }

    interface OnItemDeleteClickListener {
        fun onItemDeleteClick(v: View, position: Int)
    }

    var mOnItemDeleteClickListener: OnItemDeleteClickListener? = null

    fun setOnItemDeleteClickListener(onItemDeleteClickListener: OnItemDeleteClickListener) {
        this.mOnItemDeleteClickListener = (onItemDeleteClickListener)
    }

    /**
     * Callback for the add slot, raised from AddHolder with that slot's position.
     */
    interface OnAddItemClickListener {
        fun onAddItemClick(v: View, position: Int)
    }

    var mOnAddItemClickListener: OnAddItemClickListener? = null

    fun setOnAddItemClickListener(onAddItemClickListener: OnAddItemClickListener) {
        this.mOnAddItemClickListener = (onAddItemClickListener)
    }

    inner class AddHolder(viewGroup: ViewGroup, layoutId: Int) : BaseByViewHolder<PostImageBean>(viewGroup, layoutId) {

        /**
         * Binds only the click handler; the add slot shows nothing from its bean.
         */
        override fun onBaseBindView(holder: BaseByViewHolder<PostImageBean>, bean: PostImageBean, position: Int) {
            (holder.getView(R.id.ll_selectimage) as LinearLayout).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (null != mOnAddItemClickListener) {
                        mOnAddItemClickListener!!.onAddItemClick(holder.itemView, position)
                    }
                }
            })
        }
    }
}
