/*
 * Handles taps on the order detail screen's bt_delete button by branching on the button's current
 * label. The delete-order label ("删除订单") opens a confirmation dialog whose 确定 button calls the
 * activity's deleteOrder. The complaint label ("投诉维权") only shows a not-yet-available toast.
 */
package com.renvarix.blossom.ui.orderlist.activity

import android.content.Context
import android.view.View
import android.widget.Button
import com.renvarix.blossom.R
import com.renvarix.blossom.view.AlertDialog
import com.renvarix.blossom.view.ToastUtil

/**
 * Title: DeleteClickListener
 * <p>
 * Package com.renvarix.blossom.ui.orderlist.activity
 * </p>
 * <p>
 * Description:删除点中处理类
 */

internal class DeleteClickListener(private val activity: OrderDetailActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        // The label is read fresh on each click, so whichever text the activity last set decides
        // the action. Any other label makes the click do nothing.
        if(activity.findViewById<Button>(R.id.bt_delete).text.toString() == "删除订单"){
            AlertDialog(activity as Context).builder()
                    .setGone()
                    .setTitle("提示")
                    .setMsg("确认删除订单？")
                    .setTextColor()
                    .setPositiveButton("确定", View.OnClickListener {
                        activity.deleteOrder()
                    }).setNegativeButton("取消",null).show()
        }else if(activity.findViewById<Button>(R.id.bt_delete).text.toString() == "投诉维权"){
            ToastUtil.showToast(activity,"该功能暂未开放")
        }
    }
}
