/*
 * Activity whose creation only runs AppCompatActivity's own setup and sets no content view.
 */
package com.renvarix.blossom.ui.changepassword.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class ChangePasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
