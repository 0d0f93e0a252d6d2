/*
 * Renders session rows from SessionBean into item_session: an avatar, HTML-formatted preview text
 * and nickname, a relative timestamp, a count badge and a delete button. Taps on the content area
 * and on the delete button are forwarded to listeners set through setOnItemClicked and
 * setOnDeleteClick, and a tap is ignored if no listener is set. The adapter is constructed without
 * a list, unlike the other adapters here.
 */
package com.renvarix.blossom.ui.home.adapter

import android.text.Html
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import com.renvarix.blossom.ui.home.bean.SessionBean
import com.renvarix.blossom.utils.HtmlUtils
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder
import java.text.SimpleDateFormat
import java.util.Date

class SessionAdapter() : BaseByRecyclerViewAdapter<SessionBean, BaseByViewHolder<SessionBean>>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<SessionBean> {
        return MyHolder(parent, R.layout.item_session)
    }

    inner class MyHolder(viewGroup: ViewGroup, layoutId: Int) : BaseByViewHolder<SessionBean>(viewGroup, layoutId) {
        override fun onBaseBindView(holder: BaseByViewHolder<SessionBean>, bean: SessionBean, position: Int) {
            if (!bean.headPic.isNullOrEmpty()){
                if(bean.headPic!!.startsWith("https://")){
                    Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                        .load(bean.headPic)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                        .into(holder.getView<ImageView>(R.id.iv_icon))
                }else{
                    Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                        .load("https://static.example/${bean.headPic}")
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                        .into(holder.getView<ImageView>(R.id.iv_icon))
                }
            }else {
                Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                    .load(R.mipmap.icon_logo)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                    .into(holder.getView<ImageView>(R.id.iv_icon))
            }

            holder.setText(R.id.tv_content, Html.fromHtml(HtmlUtils.replace(bean.content)))


            // lastTime is treated as epoch milliseconds and compared by calendar date in the
            // default time zone. A match with today shows only the time, such as "14:05". A match
            // with yesterday gets the "昨天" prefix, and any other day shows the full year-month-day
            // form.
            val last = SimpleDateFormat("yyyy-MM-dd").format(Date(bean.lastTime))
            val today = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
            // Yesterday is found by taking the instant 24 hours before now and formatting its
            // date.
            val yesterday = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()-24*60*60*1000))
            if (last == today){
                holder.setText(R.id.tv_time,SimpleDateFormat("HH:mm").format(Date(bean.lastTime)))
            }else if (yesterday == last){
                holder.setText(R.id.tv_time,"昨天 "+SimpleDateFormat("HH:mm").format(Date(bean.lastTime-24*60*60*1000)))
            }else{
                holder.setText(R.id.tv_time,SimpleDateFormat("yyyy年MM月dd日").format(Date(bean.lastTime)))
            }

            if (!bean.nickName.isNullOrEmpty()){
                holder.setText(R.id.tv_userName, Html.fromHtml(HtmlUtils.replace(bean.nickName)))
            }else {
                holder.setText(R.id.tv_userName, "用户昵称")
            }


            // A count of zero hides the badge. Counts from 1 to 98 are shown as they are, and 99
            // or more shows "99".
            if (bean.count==0){
                holder.setVisible(R.id.tv_number,false)
            }else{
                holder.setVisible(R.id.tv_number,true)
                if (bean.count < 99){
                    holder.setText(R.id.tv_number, bean.count.toString())
                }else{
                    holder.setText(R.id.tv_number, "99")
                }
            }


            // mOnDeleteClick is read when the button is tapped, not when the row is bound, so a
            // listener set after binding still receives the tap. The bean and position are the
            // ones captured at bind time.
            holder.getView<TextView>(R.id.tv_delete).setOnClickListener {
                if (mOnDeleteClick!=null) {
                    mOnDeleteClick!!.onDeleteClick(bean.sessionId!!,position)
                }
            }

            holder.getView<LinearLayout>(R.id.ll_content).setOnClickListener {
                if (mOnItemClicked != null)
                    mOnItemClicked!!.onItemClicked(bean , position)
            }

        }
    }


    /**
     * Both listener fields are nullable, and null means the matching tap does nothing.
     */
    var mOnItemClicked  : OnItemClicked? = null
    fun setOnItemClicked(onItemClicked: OnItemClicked) {mOnItemClicked = onItemClicked}
    interface OnItemClicked{ fun onItemClicked(session : SessionBean , position: Int)}

    var  mOnDeleteClick : OnDeleteClick? = null
    fun setOnDeleteClick(onDeleteClick: OnDeleteClick){ mOnDeleteClick = onDeleteClick  }
    interface OnDeleteClick{ fun onDeleteClick(sessionId : String, position: Int) }
}
