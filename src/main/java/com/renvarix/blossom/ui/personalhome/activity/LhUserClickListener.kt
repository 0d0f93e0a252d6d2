/*
 * Forwards every click on its view to activity.lhUser(), ignoring the view.
 */
package com.renvarix.blossom.ui.personalhome.activity

import android.view.View

class LhUserClickListener(private val activity: PlayListActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.lhUser()
    }
}
