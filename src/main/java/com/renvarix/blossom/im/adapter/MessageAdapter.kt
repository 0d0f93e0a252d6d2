/*
 * Binds chat Message rows into a RecyclerView and picks one of four row layouts from two tests:
 * whether the message's fromId equals the current User's eid, and whether its contentType is
 * "text". getItemViewType produces a code from 1 to 4, onCreateViewHolder turns that code into a
 * holder with its layout, and each holder's onBaseBindView fills in the avatar, name, content and
 * time label. The three callback fields are shared by all holders and are read only when a click
 * happens, so they can be set or replaced before or after rows are bound.
 */
package com.renvarix.blossom.im.adapter

import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.db.Message
import com.renvarix.blossom.im.utils.GlideUtils
import com.renvarix.blossom.im.utils.ImageSaveUtils
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.ScreenUtil
import com.renvarix.blossom.view.ProcessImageView
import java.text.SimpleDateFormat
import java.util.Date
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class MessageAdapter : BaseByRecyclerViewAdapter<Message, BaseByViewHolder<Message>>() {
    var isScrolling = false
    /**
     * All three listener fields start null. Every holder's click lambda reads the field at click
     * time, not at bind time, so a listener assigned later still applies to rows already on
     * screen.
     */
    var mOnImageClick: OnImageClick? = null
    var mOnMessageImageClick: OnMessageImageClick? = null
    var mOnMessageItemLongClick: OnMessageItemLongClick? = null

    /**
     * Codes: 1 is received text, 2 is sent text, 3 is received non-text and 4 is sent non-text.
     * Any contentType other than exactly "text" gets an image layout. For example, fromId equal to
     * eid with contentType "image" gives 4. These codes must stay in step with the when in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItemData(position).fromId == User.getInstance().eid) {
            if (getItemData(position).contentType == "text") 2 else 4
        } else {
            if (getItemData(position).contentType == "text") 1 else 3
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<Message> {
        // getItemViewType only returns 1 to 4, so the else branch is a fallback that gives any
        // other code the received-text layout.
        return when (viewType) {
            1 -> ReceivedTextHolder(parent, R.layout.item_message)
            2 -> SentTextHolder(parent, R.layout.item_message1)
            3 -> ReceivedImageHolder(parent, R.layout.item_message_image)
            4 -> SentImageHolder(parent, R.layout.item_message1_image)
            else -> ReceivedTextHolder(parent, R.layout.item_message)
        }
    }

    /**
     * Does the same as assigning mOnImageClick directly. A second call replaces the earlier
     * listener rather than adding to it.
     */
    fun setOnImageClickListener(onImageClick: OnImageClick) {
        this.mOnImageClick = onImageClick
    }

    fun setOnMessageImageClickListener(onMessageImageClick: OnMessageImageClick) {
        this.mOnMessageImageClick = onMessageImageClick
    }


    fun setOnMessageItemLongClickListener(onMessageItemLongClick: OnMessageItemLongClick) {
        this.mOnMessageItemLongClick = onMessageItemLongClick
    }

    /**
     * Text row for messages the current user sent. The avatar and nickname come from
     * User.getInstance(), not from the message. When headPic is empty, no avatar is loaded.
     */
    inner class SentTextHolder(viewGroup: ViewGroup, layoutId: Int) :
        BaseByViewHolder<Message>(viewGroup, layoutId) {

        override fun onBaseBindView(holder: BaseByViewHolder<Message>, bean: Message, position: Int) {
            if (!User.getInstance().headPic.isNullOrEmpty()) {
                if (User.getInstance().headPic.startsWith("https://")) {
                    Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                            .load(User.getInstance().headPic)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                            .into(holder.getView<ImageView>(R.id.iv_icon))
                } else {
                    Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                            .load("https://images.example/" + User.getInstance().headPic)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                            .into(holder.getView<ImageView>(R.id.iv_icon))
                }
            }
            if (!User.getInstance().nickName.isNullOrEmpty()) {
                // The nickname goes through HtmlUtils.replace and then Html.fromHtml, so the view
                // shows the parsed markup as styled text. An empty or null nickname leaves the
                // view untouched.
                holder.setText(R.id.tv_userName, Html.fromHtml(HtmlUtils.replace(User.getInstance().nickName)))
            }
            if (!bean.content.isNullOrEmpty()) {
                holder.setText(R.id.tv_content, Html.fromHtml(HtmlUtils.replace(bean.content)))
            }
            // The label compares calendar-day strings in the device's default time zone, not
            // elapsed time. 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an Int and is
            // widened to Long in the subtraction. Example: viewed at 09:00, a message from 23:10
            // the previous day matches yesterday, while one from two days back gets the full
            // year-month-day form. A message dated after today also falls through to the full
            // form.
            val dateYear = SimpleDateFormat("yyyy-MM-dd").format(Date(bean.time))
            val today = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
            val yesterday = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000))
            when {
                dateYear == today -> //今天
                    holder.setText(R.id.tv_time, SimpleDateFormat("HH:mm").format(Date(bean.time)))
                yesterday == dateYear -> //昨天
                    holder.setText(R.id.tv_time, "昨天 " + SimpleDateFormat("HH:mm").format(Date(bean.time - 24 * 60 * 60 * 1000)))
                else -> //年月日
                    holder.setText(R.id.tv_time, SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(Date(bean.time)))
            }
            // The avatar click reports bean.fromUserId, both here and in the received rows.
            holder.getView<ImageView>(R.id.iv_icon).setOnClickListener {
                if (mOnImageClick != null) {
                    mOnImageClick!!.onImageClick(bean.fromUserId)
                }
            }
            // The long press is attached to ll_content. It returns true, consuming the press, only
            // when a listener is set. Otherwise it returns false so the press passes on. The
            // position handed over is the one captured when the row was bound.
            holder.getView<LinearLayout>(R.id.ll_content).setOnLongClickListener {
                if (mOnMessageItemLongClick != null) {
                    mOnMessageItemLongClick!!.onMessageItemLongClick(position, bean, it)
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Text row for messages from other users. The avatar and name come from the message's own
     * fromHeadPic and fromNickName fields.
     */
    inner class ReceivedTextHolder(viewGroup: ViewGroup, layoutId: Int) :
        BaseByViewHolder<Message>(viewGroup, layoutId) {

        override fun onBaseBindView(holder: BaseByViewHolder<Message>, bean: Message, position: Int) {
            if (!bean.fromHeadPic.isNullOrEmpty()) {
                if (bean.fromHeadPic.startsWith("https://")) {
                    Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                            .load(bean.fromHeadPic)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                            .into(holder.getView<ImageView>(R.id.iv_icon))
                } else {
                    Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                            .load("https://images.example/" + bean.fromHeadPic)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                            .into(holder.getView<ImageView>(R.id.iv_icon))
                }
            } else {
                // With no fromHeadPic, the bundled R.mipmap.icon_logo is loaded instead, so every
                // received row starts an avatar load even when the sender has no picture.
                Glide.with(holder.getView<ImageView>(R.id.iv_icon).context).load(R.mipmap.icon_logo).into(holder.getView<ImageView>(R.id.iv_icon))
            }
            if (!bean.fromNickName.isNullOrEmpty()) {
                holder.setText(R.id.tv_userName, Html.fromHtml(HtmlUtils.replace(bean.fromNickName)))
            }
            if (!bean.content.isNullOrEmpty()) {
                // The content goes through the same HtmlUtils.replace and Html.fromHtml pair as
                // the nickname. Empty content leaves tv_content as it was.
                holder.setText(R.id.tv_content, Html.fromHtml(HtmlUtils.replace(bean.content)))
            }
            val dateYear = SimpleDateFormat("yyyy-MM-dd").format(Date(bean.time))
            // Each bind creates new SimpleDateFormat instances, so no formatter state is shared
            // between rows or holders.
            val today = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
            val yesterday = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000))
            when {
                dateYear == today -> //今天
                    holder.setText(R.id.tv_time, SimpleDateFormat("HH:mm").format(Date(bean.time)))
                yesterday == dateYear -> //昨天
                    holder.setText(R.id.tv_time, "昨天 " + SimpleDateFormat("HH:mm").format(Date(bean.time - 24 * 60 * 60 * 1000)))
                else -> //年月日
                    holder.setText(R.id.tv_time, SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(Date(bean.time)))
            }
            holder.getView<ImageView>(R.id.iv_icon).setOnClickListener {
                if (mOnImageClick != null) {
                    mOnImageClick!!.onImageClick(bean.fromUserId)
                }
            }
            holder.getView<LinearLayout>(R.id.ll_content).setOnLongClickListener {
                if (mOnMessageItemLongClick != null) {
                    mOnMessageItemLongClick!!.onMessageItemLongClick(position, bean, it)
                    true
                } else {
                    false
                }
            }
        }
    }


    /**
     * Incoming image message. Sizing and loading are the same as in SentImageHolder, but without
     * the background frame or the upload progress.
     */
    inner class ReceivedImageHolder(viewGroup: ViewGroup, layoutId: Int) :
        BaseByViewHolder<Message>(viewGroup, layoutId) {

        /**
         * Here content holds a local image path. It is turned into a bitmap by
         * ImageSaveUtils.getLoacalBitmap and shown through GlideUtils.load.
         */
        override fun onBaseBindView(holder: BaseByViewHolder<Message>, bean: Message, position: Int) {
            if (!bean.fromHeadPic.isNullOrEmpty()) {
                if (bean.fromHeadPic.startsWith("https://")) {
                    Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                            .load(bean.fromHeadPic)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                            .into(holder.getView<ImageView>(R.id.iv_icon))
                } else {
                    Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                            .load("https://images.example/" + bean.fromHeadPic)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                            .into(holder.getView<ImageView>(R.id.iv_icon))
                }
            } else {
                Glide.with(holder.getView<ImageView>(R.id.iv_icon).context).load(R.mipmap.icon_logo).into(holder.getView<ImageView>(R.id.iv_icon))
            }
            if (!bean.fromNickName.isNullOrEmpty()) {
                holder.setText(R.id.tv_userName, Html.fromHtml(HtmlUtils.replace(bean.fromNickName)))
            }
            if (!bean.content.isNullOrEmpty()) {
                // Both the sizing and the image load sit inside this check. If either stored
                // dimension is 0, neither the view size nor the image is set for this bind.
                if (bean.width != 0f && bean.height != 0f) {
                    val layoutParams = holder.getView<ImageView>(R.id.iv_content).layoutParams
                    // The width is capped at 150 first, with the height scaled by the same factor.
                    // Then the height is capped at 300, with the width rescaled. This keeps the
                    // aspect ratio and meets both limits. Example: 600 by 1500 becomes 150 by 375,
                    // then 120 by 300. A 100 by 600 image skips the first step and becomes 50 by
                    // 300.
                    var width = ScreenUtil.px2dip(holder.getView<ImageView>(R.id.iv_content).context, bean.width).toFloat()
                    var height = ScreenUtil.px2dip(holder.getView<ImageView>(R.id.iv_content).context, bean.height).toFloat()
                    if (width > 150) {
                        height /= (width / 150)
                        width = 150f
                    }
                    if (height > 300) {
                        width /= (height / 300)
                        height = 300f
                    }
                    // The caps apply in the units returned by px2dip. The results are converted
                    // back with dip2px before they are stored, and reassigning layoutParams makes
                    // the view request a new layout at that size.
                    layoutParams.width = ScreenUtil.dip2px(holder.getView<ImageView>(R.id.iv_content).context, width)
                    layoutParams.height = ScreenUtil.dip2px(holder.getView<ImageView>(R.id.iv_content).context, height)
                    holder.getView<ImageView>(R.id.iv_content).layoutParams = layoutParams
                    GlideUtils.load(holder.getView<ImageView>(R.id.iv_content).context, ImageSaveUtils.getLoacalBitmap(bean.content), holder.getView<ImageView>(R.id.iv_content))
                }
            }
            val dateYear = SimpleDateFormat("yyyy-MM-dd").format(Date(bean.time))
            val today = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
            val yesterday = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000))
            when {
                dateYear == today -> //今天
                    holder.setText(R.id.tv_time, SimpleDateFormat("HH:mm").format(Date(bean.time)))
                yesterday == dateYear -> //昨天
                    holder.setText(R.id.tv_time, "昨天 " + SimpleDateFormat("HH:mm").format(Date(bean.time - 24 * 60 * 60 * 1000)))
                else -> //年月日
                    holder.setText(R.id.tv_time, SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(Date(bean.time)))
            }
            // The avatar click reports fromUserId, the same as in the text rows.
            holder.getView<ImageView>(R.id.iv_icon).setOnClickListener {
                if (mOnImageClick != null) {
                    mOnImageClick!!.onImageClick(bean.fromUserId)
                }
            }
            // Tapping the picture hands over bean.content, the same path used for loading,
            // together with the ImageView itself.
            holder.getView<ImageView>(R.id.iv_content).setOnClickListener {
                if (mOnMessageImageClick != null) {
                    mOnMessageImageClick!!.onMessageImageClick(bean.content, holder.getView(R.id.iv_content))
                }
            }
            holder.getView<LinearLayout>(R.id.ll_content).setOnLongClickListener {
                if (mOnMessageItemLongClick != null) {
                    mOnMessageItemLongClick!!.onMessageItemLongClick(position, bean, it)
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Image row for the current user's own messages. It adds an rl_bg frame sized to match the
     * picture and a ProcessImageView progress overlay. The avatar and name come from
     * User.getInstance(), as in SentTextHolder.
     */
    inner class SentImageHolder(viewGroup: ViewGroup, layoutId: Int) :
        BaseByViewHolder<Message>(viewGroup, layoutId) {

        override fun onBaseBindView(holder: BaseByViewHolder<Message>, bean: Message, position: Int) {
            if (!User.getInstance().headPic.isNullOrEmpty()) {
                if (User.getInstance().headPic.startsWith("https://")) {
                    Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                            .load(User.getInstance().headPic)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                            .into(holder.getView<ImageView>(R.id.iv_icon))
                } else {
                    Glide.with(holder.getView<ImageView>(R.id.iv_icon).context)
                            .load("https://images.example/" + User.getInstance().headPic)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                            .into(holder.getView<ImageView>(R.id.iv_icon))
                }
            }
            if (!User.getInstance().nickName.isNullOrEmpty()) {
                holder.setText(R.id.tv_userName, Html.fromHtml(HtmlUtils.replace(User.getInstance().nickName)))
            }
            if (!bean.content.isNullOrEmpty()) {
                if (bean.width != 0f && bean.height != 0f) {
                    val layoutParams = holder.getView<ImageView>(R.id.iv_content).layoutParams
                    // rl_bg gets exactly the same capped width and height as iv_content, so the
                    // frame and the picture line up. Both must be updated together whenever the
                    // limits change.
                    val layoutParams1 = holder.getView<RelativeLayout>(R.id.rl_bg).layoutParams
                    var width = ScreenUtil.px2dip(holder.getView<ImageView>(R.id.iv_content).context, bean.width).toFloat()
                    var height = ScreenUtil.px2dip(holder.getView<ImageView>(R.id.iv_content).context, bean.height).toFloat()
                    if (width > 150) {
                        height /= (width / 150)
                        width = 150f
                    }
                    if (height > 300) {
                        width /= (height / 300)
                        height = 300f
                    }
                    layoutParams.width = ScreenUtil.dip2px(holder.getView<ImageView>(R.id.iv_content).context, width)
                    layoutParams.height = ScreenUtil.dip2px(holder.getView<ImageView>(R.id.iv_content).context, height)
                    layoutParams1.width = ScreenUtil.dip2px(holder.getView<ImageView>(R.id.iv_content).context, width)
                    layoutParams1.height = ScreenUtil.dip2px(holder.getView<ImageView>(R.id.iv_content).context, height)
                    holder.getView<ImageView>(R.id.iv_content).layoutParams = layoutParams
                    holder.getView<RelativeLayout>(R.id.rl_bg).layoutParams = layoutParams1
                    Log.e("layoutParams.width", layoutParams.width.toString())
                    Log.e("layoutParams.height", layoutParams.height.toString())
                    GlideUtils.load(holder.getView<ImageView>(R.id.iv_content).context, ImageSaveUtils.getLoacalBitmap(bean.content), holder.getView<ImageView>(R.id.iv_content))
                }
            }
            val dateYear = SimpleDateFormat("yyyy-MM-dd").format(Date(bean.time))
            val today = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
            val yesterday = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000))
            when {
                dateYear == today -> //今天
                    holder.setText(R.id.tv_time, SimpleDateFormat("HH:mm").format(Date(bean.time)))
                yesterday == dateYear -> //昨天
                    holder.setText(R.id.tv_time, "昨天 " + SimpleDateFormat("HH:mm").format(Date(bean.time - 24 * 60 * 60 * 1000)))
                else -> //年月日
                    holder.setText(R.id.tv_time, SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(Date(bean.time)))
            }
            Log.e("sendFlag", bean.sendFlag.toString())
            Log.e("process", bean.process.toString())
            // The overlay is shown only when sendFlag is 1 and process is not 100. For example,
            // sendFlag 1 with process 40 shows the overlay at 40, while process 100 or any other
            // sendFlag hides it with GONE. Both branches set visibility, so a recycled row does
            // not keep another message's overlay.
            if (bean.sendFlag == 1 && bean.process != 100) {
                holder.getView<ProcessImageView>(R.id.process_img).visibility = View.VISIBLE
                holder.getView<ProcessImageView>(R.id.process_img).setProgress(bean.process)
            } else {
                holder.getView<ProcessImageView>(R.id.process_img).visibility = View.GONE
            }
            holder.getView<ImageView>(R.id.iv_icon).setOnClickListener {
                if (mOnImageClick != null) {
                    mOnImageClick!!.onImageClick(bean.fromUserId)
                }
            }
            // The tap passes the content path and the view, the same as in ReceivedImageHolder.
            // mOnMessageImageClick is read at click time, so rows bound before the listener was
            // set still report taps.
            holder.getView<ImageView>(R.id.iv_content).setOnClickListener {
                if (mOnMessageImageClick != null) {
                    mOnMessageImageClick!!.onMessageImageClick(bean.content, holder.getView(R.id.iv_content))
                }
            }
            // The long press is wired the same way as in the other holders: it returns true only
            // when a listener exists.
            holder.getView<LinearLayout>(R.id.ll_content).setOnLongClickListener {
                if (mOnMessageItemLongClick != null) {
                    mOnMessageItemLongClick!!.onMessageItemLongClick(position, bean, it)
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Callback for avatar taps. userId is the bound message's fromUserId.
     */
    interface OnImageClick {
        fun onImageClick(userId: Int)
    }

    /**
     * Callback for picture taps. content is the message's content string, which holds the image
     * path, and iv is the tapped ImageView.
     */
    interface OnMessageImageClick {
        fun onMessageImageClick(content: String, iv: ImageView)
    }


    /**
     * Callback for long presses. position is the adapter position when the row was bound, message
     * is the bound Message, and view is the pressed ll_content.
     */
    interface OnMessageItemLongClick {
        fun onMessageItemLongClick(position: Int, message: Message, view: View)
    }
}
