package com.renvarix.blossom.ui.petlist.activity

import android.view.View
import android.widget.PopupWindow
import com.renvarix.blossom.view.AlertDialog

/**
 * The "delete" entry of a pet card's popup: closes the popup and, once confirmed, deletes the
 * card's pet.
 */
class DeletePetClickListener(
    private val activity: PetListActivity,
    private val popupWindow: PopupWindow,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
        AlertDialog(activity).builder().setGone().setTitle("提示").setMsg("确认删除该宠物？").setTextColor()
            .setPositiveButton("确定") { activity.deleteCwInfo(position) }.setNegativeButton("取消", null).show()
    }
}
