/*
 * Adapter for an image grid that mixes two kinds of tiles. An item whose url is empty becomes an
 * "add" tile (view type 0, item_image_issueflower), and any other item becomes an image tile (view
 * type 1, item_image2). Image tiles load their picture with Glide from a content URI built from
 * the url and show a progress overlay until progress reaches 100. Taps on the image, on the delete
 * icon and on the add tile are passed to nullable listener fields, and each tap checks for null
 * before it calls its listener.
 */
package com.renvarix.blossom.ui.evaluation.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.donkingliang.imageselector.utils.UriUtils
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.issueflower.bean.ImageBean
import com.renvarix.blossom.view.ProcessImageView

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class ImageAdapter  constructor(data: MutableList<ImageBean>) : BaseByRecyclerViewAdapter<ImageBean, BaseByViewHolder<ImageBean>>(data) {
    var mOnImageClickListener: OnImageClickListener? = null
    var mOnItemDeleteClickListener: OnItemDeleteClickListener? = null
    var mOnAddItemClickListener: OnAddItemClickListener? = null

    /**
     * Shared by all holders and overwritten on every image-tile bind, so it refers to the overlay
     * of the most recently bound image tile.
     */
    var processImageView : ProcessImageView? = null

    override fun getItemViewType(position: Int): Int {
        // Both the item and its url must be non-null or this throws; an empty url is the marker
        // for the add tile.
        val isAddTile = data[position]!!.url!!.isEmpty()
        return if(isAddTile){
            0
        } else {
            1
        }

    }
    /**
     * Only view type 1 gets the image layout; any other value gets the add-tile layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<ImageBean> {
        return if(1 == viewType) {
            ImageHolder(parent, R.layout.item_image2)
        } else {
            AddImageHolder(parent, R.layout.item_image_issueflower)
        }
    }

    inner  class ImageHolder: BaseByViewHolder<ImageBean> {
        constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

        override fun onBaseBindView(holder: BaseByViewHolder<ImageBean>, bean: ImageBean, position: Int) {
            // The cast permits null, but the later !! calls throw if the layout has no process_img
            // view.
            processImageView = holder.getView(R.id.process_img) as ProcessImageView?
            val imageView = holder.getView(R.id.iv_image)as ImageView
            Glide.with(imageView.context).load(UriUtils.getImageContentUri(imageView.getContext(), bean.url)).into(imageView)
            // Only a progress of exactly 100 hides the overlay; every other value is passed to
            // setProgress.
            if(bean.progress == 100) {
                processImageView!!.visibility = View.GONE
            } else {
                processImageView!!.setProgress(bean.progress)
            }
            imageView.setOnClickListener {
                if (mOnImageClickListener != null) {
                    // The position is the value captured when this row was bound, and the view
                    // passed on is the row's root, not the tapped image.
                    mOnImageClickListener!!.onImageClick(holder.itemView,position)
                }
            }
            (holder.getView(R.id.iv_delete) as ImageView).setImageResource(R.mipmap.icon_close)
            (holder.getView(R.id.iv_delete) as ImageView).setOnClickListener {
                // The adapter does not remove the item itself; the listener is responsible for
                // changing the data and refreshing the list.
                if (mOnItemDeleteClickListener != null) {
                    mOnItemDeleteClickListener!!.onItemDeleteClick(holder.itemView, position)
                }
            }

        }
    }


    inner  class AddImageHolder: BaseByViewHolder<ImageBean> {
        constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

        override fun onBaseBindView(holder: BaseByViewHolder<ImageBean>, bean: ImageBean, position: Int) {

            (holder.getView(R.id.ll_selectimage) as LinearLayout).setOnClickListener {
                // The add tile reports its own bound position, which lets the listener tell where
                // the tile sits in the list.
                if (mOnAddItemClickListener != null) {
                    mOnAddItemClickListener!!.onAddItemClick(holder.itemView, position)
                }
            }

        }
    }

    /**
     * The setters do the same as assigning the public listener fields directly.
     */
    fun setOnImageClickListener(onImageClickListener: OnImageClickListener) {
        this.mOnImageClickListener = onImageClickListener
    }

    fun setOnItemDeleteClickListener(onItemDeleteClickListener: OnItemDeleteClickListener) {
        this.mOnItemDeleteClickListener = onItemDeleteClickListener
    }

    fun setOnAddItemClickListener(onAddItemClickListener: OnAddItemClickListener) {
        this.mOnAddItemClickListener = onAddItemClickListener
    }

    /**
     * Each of these callbacks receives the row's itemView together with the position captured at
     * bind time.
     */
    interface OnImageClickListener {
        fun onImageClick(view: View, position: Int)
    }

    interface OnItemDeleteClickListener {
        fun onItemDeleteClick(view: View, position: Int)
    }

    interface OnAddItemClickListener {
        fun onAddItemClick(view: View, position: Int)
    }
}
