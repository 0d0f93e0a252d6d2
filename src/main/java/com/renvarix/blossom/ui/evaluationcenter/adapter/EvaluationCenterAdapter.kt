/*
 * Binds each comment record to an item_evaluation row: a round avatar, HTML-decoded texts, reply
 * and like counts, a star rating with a text grade, and an optional three-column image grid. Taps
 * are not handled here. They go to three optional listeners set on the adapter, for reply, image
 * and like. Each listener gets the row view and the position captured at bind time. The like
 * listener also gets the like count view, and the image listener gets the image list and the inner
 * recycler. The avatar, images and like state are set again on each bind because holders are
 * reused.
 */
package com.renvarix.blossom.ui.evaluationcenter.adapter

import android.graphics.Color
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.evaluationcenter.bean.CommentListBean
import com.renvarix.blossom.ui.service.adapter.ImageAdapter
import com.renvarix.blossom.utils.HtmlUtils

import org.json.JSONArray

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

/**
 * 评论内容显示
 */
class EvaluationCenterAdapter(data: MutableList<CommentListBean.DataBean>) : BaseByRecyclerViewAdapter<CommentListBean.DataBean, BaseByViewHolder<CommentListBean.DataBean>>(data) {

    /**
     * Each listener is null until its setter is called, and the holder calls them with ?., so taps
     * before then do nothing.
     */
    private var mOnItemSelectListener: OnItemSelectListener? = null
    private var mOnImageClickListener: OnImageClickListener? = null
    private var mOnlikeClickListenter: OnlikeClickListener? = null


    /**
     * Every view type inflates item_evaluation through MyHolder, whose onBaseBindView fills the
     * row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<CommentListBean.DataBean> {
        return MyHolder(parent, R.layout.item_evaluation)
    }

    interface OnItemSelectListener {
        fun onItemSelect(view: View, position: Int)
    }

    fun setOnItemSelectListener(onItemSelectListener: OnItemSelectListener) {
        mOnItemSelectListener = onItemSelectListener
    }

    interface OnImageClickListener {
        fun onImageClick(view: View, position: Int, recyclerView: ByRecyclerView, imageList: ArrayList<String>)
    }

    fun setOnImageClickListener(onImageClickListener: OnImageClickListener) {
        mOnImageClickListener = onImageClickListener
    }

    //点赞
    interface OnlikeClickListener {
        fun onlikeClick(view: View, position: Int, textView: TextView)
    }

    fun setOnlikeClickListener(onlikeClickListener: OnlikeClickListener) {
        mOnlikeClickListenter = onlikeClickListener
    }

    inner class MyHolder(viewGroup: ViewGroup, layoutId: Int) : BaseByViewHolder<CommentListBean.DataBean>(viewGroup, layoutId) {
        override fun onBaseBindView(holder: BaseByViewHolder<CommentListBean.DataBean>, bean: CommentListBean.DataBean, position: Int) {
            // A null or empty headPic shows the default head instead of the row's earlier one.
            if (!bean.headPic.isNullOrEmpty()) {
                val optionsCircle = RequestOptions.circleCropTransform()
                if (bean.headPic!!.startsWith("https://")) {
                    Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                            .load(bean.headPic)
                            .apply(optionsCircle)
                            .into(holder.getView<ImageView>(R.id.iv_icon))
                } else {
                    // relative paths are resolved against the image host
                    Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                            .load("https://images.example/" + bean.headPic)
                            .apply(optionsCircle)
                            .into(holder.getView<ImageView>(R.id.iv_icon))
                }
            } else {
                // Clearing cancels any pending Glide load on this reused view, so that load cannot
                // replace the default head afterwards.
                Glide.with(holder.getView<ImageView>(R.id.iv_icon).context).clear(holder.getView<ImageView>(R.id.iv_icon))
                holder.getView<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.icon_head)
            }
            //昵称
            holder.setText(R.id.tv_user, Html.fromHtml(HtmlUtils.replace(bean.nickName)))
            //商品名称
            holder.setText(R.id.tv_specifications, Html.fromHtml(HtmlUtils.replace(bean.commentSkuCameraTitle)))
            //评论内容
            holder.setText(R.id.tv_evaluation, Html.fromHtml(HtmlUtils.replace(bean.commentContent)))
            //购买时间
            holder.setText(R.id.tv_time, "购买时间：" + bean.commentCreateTime)
            holder.setText(R.id.tv_reply, bean.replyCount.toString())
            holder.setText(R.id.tv_like, bean.commentLikeNum.toString())
            // The like icon and colour follow this comment's isLike, as the like tap sets them.
            holder.getView<ImageView>(R.id.iv_like).setImageResource(if (bean.isLike) R.mipmap.icon_like_se else R.mipmap.icon_like_un)
            holder.getView<TextView>(R.id.tv_like).setTextColor(Color.parseColor(if (bean.isLike) "#F6655E" else "#A9B0B5"))
            //评价星级
            val mRatingBar = holder.getView<SimpleRatingBar>(R.id.rationgbar)
            // This throws if spuGrade is null; the same float drives both the star bar and the
            // grade text.
            val spuGrade = bean.spuGrade!!.toFloat()
            mRatingBar.rating = spuGrade
            // The branches overlap and the first match wins: 1.5 gives 极差, 2.0 fails the first
            // branch (2 < 2 is false) and gives 差评, 4.5 gives 好评, and only exactly 5 gives 极好.
            when {
                spuGrade >= 1 && spuGrade < 2 -> holder.setText(R.id.tv_commentContent, "极差")
                spuGrade > 1 && spuGrade <= 2 -> holder.setText(R.id.tv_commentContent, "差评")
                spuGrade > 2 && spuGrade <= 3 -> holder.setText(R.id.tv_commentContent, "中评")
                spuGrade > 3 && spuGrade < 5 -> holder.setText(R.id.tv_commentContent, "好评")
                spuGrade == 5f -> holder.setText(R.id.tv_commentContent, "极好")
            }

            //显示图片
            if (!bean.commentImages.isNullOrEmpty()) {
                val itemsImageArr = ArrayList<String>()
                // commentImages must be JSON array text and JSONArray throws on malformed input;
                // each element is kept as its toString, so ["a.jpg","b.jpg"] yields two entries.
                val jsonArr = JSONArray(bean.commentImages)
                for (j in 0 until jsonArr.length()) {
                    itemsImageArr.add(jsonArr.get(j).toString())
                }
                val images = ImageAdapter(itemsImageArr)
                // A fresh three-column vertical grid and a new ImageAdapter are installed on every
                // bind that has images.
                holder.getView<ByRecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(
                        holder.getView<SimpleRatingBar>(R.id.rationgbar).context, 3, GridLayoutManager.VERTICAL, false
                )
                holder.getView<ByRecyclerView>(R.id.recyclerView).adapter = images
                // i is the index into itemsImageArr, passed along with the whole list and the
                // inner recycler.
                holder.getView<ByRecyclerView>(R.id.recyclerView).setOnItemClickListener { _, i ->
                    mOnImageClickListener?.onImageClick(holder.itemView, i, holder.getView(R.id.recyclerView), itemsImageArr)
                }
            } else {
                // A comment without images shows none, not those of the row's earlier comment.
                holder.getView<ByRecyclerView>(R.id.recyclerView).adapter = null
            }

            //回复
            holder.getView<LinearLayout>(R.id.ll_reply).setOnClickListener {
                // position is the value captured at this bind, not looked up at tap time.
                mOnItemSelectListener?.onItemSelect(holder.itemView, position)
            }

            //点赞
            holder.getView<LinearLayout>(R.id.ll_like).setOnClickListener {
                // The tap shows the opposite of bean.isLike without changing bean or the count.
                // With isLike false, for example, it shows the selected icon and red text while
                // tv_like still reads commentLikeNum.
                if (bean.isLike) {
                    holder.getView<ImageView>(R.id.iv_like).setImageResource(R.mipmap.icon_like_un)
                    holder.getView<TextView>(R.id.tv_like).setTextColor(Color.parseColor("#A9B0B5"))
                    holder.getView<TextView>(R.id.tv_like).text = bean.commentLikeNum.toString()
                } else {
                    holder.getView<ImageView>(R.id.iv_like).setImageResource(R.mipmap.icon_like_se)
                    holder.getView<TextView>(R.id.tv_like).setTextColor(Color.parseColor("#F6655E"))
                    holder.getView<TextView>(R.id.tv_like).text = bean.commentLikeNum.toString()
                }
                // The listener receives tv_like itself, along with the row view and the bound
                // position.
                mOnlikeClickListenter?.onlikeClick(holder.itemView, position, holder.getView(R.id.tv_like))

            }
        }

    }

}
