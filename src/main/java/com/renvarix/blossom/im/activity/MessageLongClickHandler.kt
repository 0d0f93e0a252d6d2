/*
 * Shows a small delete popup over a long-pressed chat message. Tapping its delete text removes
 * every stored Message row with that message's fp, drops the message from the activity's
 * messageList and redraws the whole adapter.
 */
package com.renvarix.blossom.im.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.renvarix.blossom.R
import com.renvarix.blossom.db.Message
import com.renvarix.blossom.im.adapter.MessageAdapter

import org.litepal.LitePal

class MessageLongClickHandler(private val activity: ImActivity) : MessageAdapter.OnMessageItemLongClick {
    override fun onMessageItemLongClick(position: Int, message: Message, view: View) {
        val contentView: View? =
            LayoutInflater.from(activity).inflate(R.layout.view_delete_popupwindow, null)
        val popupWindow = PopupWindow(contentView, 200, 80)
        popupWindow.isOutsideTouchable = true
        // The popup is placed over the pressed view: a y offset of minus its height lifts the
        // popup to the view's top, and x is (width - 160) / 2, so a 400 px wide row shifts it by
        // 120.
        popupWindow.showAsDropDown(
            view, (view.measuredWidth - 20 * 8) / 2,
            -view.measuredHeight
        )
        contentView!!.findViewById<TextView>(R.id.tv_delete)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    LitePal.deleteAll(Message::class.java, "fp = ?", message.fp)
                    activity.messageList.remove(message)
                    activity.messageAdapter!!.notifyDataSetChanged()
                    popupWindow.dismiss()
                }

            })
    }
}
