/*
 * A single shared listener that ignores every click, for places that need a listener but no
 * action.
 */
package com.renvarix.blossom.ui.service.activity

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        
    }
}
