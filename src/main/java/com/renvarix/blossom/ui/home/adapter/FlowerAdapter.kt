/*
 * Binds each post in the list to an item_flower row. The post's image JSON is parsed and only its
 * first image is shown, the avatar is circle-cropped, and the title, counts and nickname are
 * filled in. Like and focus states pick a colour and a visibility. Clicks go to optional listeners
 * held as adapter fields; each handler reads its field when the click happens, so a listener set
 * after binding still gets clicks.
 */
package com.renvarix.blossom.ui.home.adapter

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.home.bean.FlowerHomeBean
import com.renvarix.blossom.utils.AutoLinkHerfManager
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.ImageLoad
import com.renvarix.blossom.utils.NumUtils
import com.renvarix.blossom.view.IconFontTextView

import org.json.JSONArray

import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

/**
 * The list itself is held by the base adapter. Each row is built and bound by MyHolder.
 */
class FlowerAdapter(data: MutableList<FlowerHomeBean.DataBean>) : BaseByRecyclerViewAdapter<FlowerHomeBean.DataBean, BaseByViewHolder<FlowerHomeBean.DataBean>>(data) {

    /**
     * Each listener field may stay null. A click on the matching control then does nothing,
     * because every handler checks for null before calling.
     */
    var mOnLikeListener: OnLikeListener? = null
    var mOnFocusListener: OnFocusListener? = null
    var mOnItemSelectListener: OnItemSelectListener? = null
    var mOnShareListener: OnShareListener? = null
    var mOnPersonIconListener: OnPersonIconListener? = null
    var mOnAddClickListener: OnAddClickListener? = null
    var mOnImageClickListener: OnImageClickListener? = null

    /**
     * Every row uses the same layout whatever viewType is passed, so the adapter has a single row
     * type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<FlowerHomeBean.DataBean> {
        return MyHolder(parent, R.layout.item_flower)
    }

    /**
     * The callee gets the count text, the animation view and the icon so it can update them in
     * place. This adapter always passes type 1.
     */
    interface OnLikeListener {
        fun onLike(tv_likecount: TextView, lottieAnimationView: LottieAnimationView, iconFontTextView: IconFontTextView, position: Int, type: Int)
    }

    interface OnFocusListener {
        fun onFocus(imageView: ImageView, position: Int)
    }

    interface OnItemSelectListener {
        fun onItemSelect(view: View, position: Int)
    }

    interface OnShareListener {
        fun onShare(view: View, position: Int)
    }

    interface OnPersonIconListener {
        fun onPersonIcon(view: View, position: Int)
    }

    interface OnAddClickListener {
        fun onAddClick(view: View, position: Int)
    }

    interface OnImageClickListener {
        fun onImageClick(view: View, position: Int)
    }

    fun setOnLikeListener(onLikeListener: OnLikeListener) {
        mOnLikeListener = onLikeListener
    }

    fun setOnFocusListener(onFocusListener: OnFocusListener) {
        mOnFocusListener = onFocusListener
    }

    fun setOnItemSelectListener(onItemSelectListener: OnItemSelectListener) {
        mOnItemSelectListener = onItemSelectListener
    }

    fun setOnShareListener(onShareListener: OnShareListener) {
        mOnShareListener = onShareListener
    }

    fun setOnPersonIconListener(onPersonIconListener: OnPersonIconListener) {
        mOnPersonIconListener = onPersonIconListener
    }

    fun setOnAddClickListener(onAddClickListener: OnAddClickListener) {
        mOnAddClickListener = onAddClickListener
    }

    fun setOnImageClickListener(onImageClickListener: OnImageClickListener) {
        mOnImageClickListener = onImageClickListener
    }

     /**
      * It is an inner class so its click handlers can read the adapter's listener fields.
      */
     inner class MyHolder(viewGroup: ViewGroup, layoutId: Int) : BaseByViewHolder<FlowerHomeBean.DataBean>(viewGroup, layoutId) {

        /**
         * This runs on every bind, including recycled rows. Each image and visibility branch
         * therefore sets or clears its view, so no earlier post's state is left behind.
         */
        override fun onBaseBindView(holder: BaseByViewHolder<FlowerHomeBean.DataBean>, bean: FlowerHomeBean.DataBean, position: Int) {
            // postImages is a JSON array string. For example, ["a.jpg","b.jpg"] gives the list
            // [a.jpg, b.jpg]. Text that is not a JSON array makes the JSONArray constructor throw
            // JSONException.
            val imageString = bean.postImages
            val list = ArrayList<String>()
            if (imageString != null && imageString.isNotEmpty()) {
                val array = JSONArray(bean.postImages)
                // The inclusive range runs from 0 to length-1. An empty array gives 0..-1, which
                // adds nothing.
                for (i in 0..array.length() - 1) {
                    list.add(array[i].toString())
                }
            }
            // A post without images ("[]" included) clears what a recycled row showed before.
            if (list.isNotEmpty()) {
                ImageLoad.loadIntoUseFitWidth(holder.getView<ImageView>(R.id.iv_image).context,
                        "https://media.example/" + list[0], R.mipmap.icon_black, holder.getView(R.id.iv_image))
            } else {
                // Clearing cancels any pending load into this recycled view before the drawable is
                // emptied.
                Glide.with(holder.getView<ImageView>(R.id.iv_image).context).clear(holder.getView<ImageView>(R.id.iv_image))
                holder.getView<ImageView>(R.id.iv_image).setImageDrawable(null)
            }
            val options: RequestOptions = RequestOptions.circleCropTransform()
            if (!bean.postUserHeadPic.isNullOrEmpty())
                if (bean.postUserHeadPic!!.startsWith("https://")) {
                    Glide.with(holder.getView<ImageView>(R.id.iv_head).context).load(bean.postUserHeadPic).apply(options).into(holder.getView(R.id.iv_head))
                } else {
                    Glide.with(holder.getView<ImageView>(R.id.iv_head).context).load("https://media.example/" + bean.postUserHeadPic).apply(options).into(holder.getView(R.id.iv_head))
                }
            else
                Glide.with(holder.getView<ImageView>(R.id.iv_head).context).clear(holder.getView<ImageView>(R.id.iv_head))

            // HtmlUtils.replace runs first, then Html.fromHtml, and toString keeps only the plain
            // text before AutoLinkHerfManager sets it on tv_title.
            AutoLinkHerfManager.setContent(Html.fromHtml(HtmlUtils.replace(bean.postTitle)).toString(), holder.getView(R.id.tv_title))
            val tv_likecount = holder.getView<TextView>(R.id.tv_likecount)
            // Both counts pass through NumUtils.numberFilter before display.
            holder.setText(R.id.tv_likecount, NumUtils.numberFilter(bean.likeNum))
            holder.setText(R.id.tv_commentcount, NumUtils.numberFilter(bean.replyNum))
            holder.setText(R.id.tv_nickname, Html.fromHtml(HtmlUtils.replace(bean.postUserName)))
            // The focus button is hidden only when userLikeFlag is exactly 1. Any other value
            // shows it.
            if (bean.userLikeFlag == 1) {
                holder.setVisible(R.id.iv_focus, false)
            } else {
                holder.setVisible(R.id.iv_focus, true)
            }
            // Click handlers are replaced on every bind and capture this bind's position. A later
            // bind of the same holder overwrites them with the new item's position.
            holder.getView<ImageView>(R.id.iv_image).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (mOnImageClickListener != null) {
                        mOnImageClickListener!!.onImageClick(holder.getView<ImageView>(R.id.iv_image), position)
                    }
                }
            })
            val ivLike: IconFontTextView = holder.getView(R.id.iv_like)
            // A likeFlag of 1 colours the icon color_FF0041. Any other value colours it white.
            if (bean.likeFlag == 1) {
                ivLike.setTextColor(ivLike.context.resources.getColor(R.color.color_FF0041))
            } else {
                ivLike.setTextColor(ivLike.context.resources.getColor(R.color.colorWhite))
            }
            val lottie_anim = holder.getView<LottieAnimationView>(R.id.lottie_anim)
            // The like.json animation is set again on each bind.
            lottie_anim.setAnimation("like.json")
            // The whole rl_like area triggers a like. The handler passes the views captured at
            // bind time so the listener can change this row directly.
            holder.getView<RelativeLayout>(R.id.rl_like).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (mOnLikeListener != null) {
                        mOnLikeListener!!.onLike(tv_likecount, lottie_anim, ivLike, position, 1)
                    }
                }
            })
            // It passes the iv_focus view itself, which lets the listener hide or change it.
            holder.getView<ImageView>(R.id.iv_focus).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (mOnFocusListener != null) {
                        mOnFocusListener!!.onFocus(holder.getView<ImageView>(R.id.iv_focus), position)
                    }
                }
            })
            // The comment icon reports the whole row view through the item-select listener.
            holder.getView<IconFontTextView>(R.id.iv_comment).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (mOnItemSelectListener != null) {
                        mOnItemSelectListener!!.onItemSelect(holder.itemView, position)
                    }
                }
            })
            // Share passes the whole row view and this bind's position.
            holder.getView<IconFontTextView>(R.id.iv_share).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (mOnShareListener != null) {
                        mOnShareListener!!.onShare(holder.itemView, position)
                    }
                }
            })
            // The avatar click passes the row view, not the avatar view.
            holder.getView<ImageView>(R.id.iv_head).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (mOnPersonIconListener != null) {
                        mOnPersonIconListener!!.onPersonIcon(holder.itemView, position)
                    }
                }
            })
            // The add icon reports the whole row view and the bound position.
            holder.getView<ImageView>(R.id.iv_add).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (mOnAddClickListener != null) {
                        mOnAddClickListener!!.onAddClick(holder.itemView, position)
                    }
                }
            })
        }
    }
}
