/*
 * Activity with no members of its own beyond AppCompatActivity.
 */
package com.renvarix.blossom.ui.changephone.activity

import androidx.appcompat.app.AppCompatActivity

class ChangePhoneActivity : AppCompatActivity() {
}
