/*
 * Opens the system dialer filled in with the number captured when the confirmation dialog was
 * built, started through the owning listener's activity.
 */
package com.renvarix.blossom.ui.service.activity

import android.content.Intent
import android.net.Uri
import android.view.View

class DialPhoneClickListener : View.OnClickListener {
    private val owner: CallMerchantClickListener
    private val merchantContactTelephone: String

    constructor(owner: CallMerchantClickListener, merchantContactTelephone: String) {
        this.owner = owner
        this.merchantContactTelephone = merchantContactTelephone
    }

    override fun onClick(v: View?) {
        // ACTION_DIAL only fills in the dialer and the user still places the call, so no call
        // permission is needed.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + merchantContactTelephone))
        owner.activity.startActivity(intent)
    }
}
