package com.renvarix.blossom.ui.petlist.activity

import android.view.View
import android.widget.PopupWindow

/**
 * The "delete" entry of a pet card's popup: closes the popup and deletes the card's pet.
 */
class PopupDistanceListener(
    private val activity: PetListActivity,
    private val popupWindow: PopupWindow,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
        activity.deleteCwInfo(position)
    }
}
