/*
 * Base fragment that builds two dialogs in onCreate: a progress dialog and a dialog asking the
 * user to log in, which can open LoginActivity. Subclasses call the show and hide methods once
 * onCreate has run.
 */
package com.renvarix.blossom.base

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.renvarix.blossom.ui.login.activity.LoginActivity
import com.renvarix.blossom.view.AlertDialog

open class BaseFragment : Fragment() {
    var progressDialog: ProgressDialog? = null
    var loginTipDialog: AlertDialog? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both dialogs need the fragment's context, which is set once the fragment is attached,
        // before onCreate.
        initProgressDialog()
        initDialog()
    }

    fun initProgressDialog() {
        progressDialog= ProgressDialog(context)
        // The user can dismiss it with Back but not by tapping outside it.
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setCancelable(true)
    }

    fun showProgressDialog(message:String){
        progressDialog?.apply {
            // The message gets "......" appended. For example, "Loading" is shown as
            // "Loading......".
            setMessage("$message......")
            show()
        }
    }

    fun hideProgressDialog(){
        progressDialog?.dismiss()
    }

    fun initDialog() {
        loginTipDialog= AlertDialog(context).builder()
        loginTipDialog!!.setGone().setTitle("提示").setMsg("使用此功能需要登录")
                .setTextColor().
                        setPositiveButton("去登录"){
                                    // The positive button opens the login screen. The negative
                                    // button only closes the dialog.
                                    startActivity(Intent(context,LoginActivity::class.java))
                        }.setNegativeButton("取消", null)
    }
    fun showLoginTip() {
        // Throws NullPointerException if called before onCreate has built the dialog.
        loginTipDialog!!.show()
    }
}
