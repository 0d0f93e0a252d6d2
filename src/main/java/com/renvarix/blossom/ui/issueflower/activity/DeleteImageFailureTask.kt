/*
 * Hides the owning activity's progress dialog and shows a toast saying image deletion failed.
 */
package com.renvarix.blossom.ui.issueflower.activity

import com.renvarix.blossom.view.ToastUtil

class DeleteImageFailureTask(val owner: DeleteImageCallback) : Runnable {
    override fun run() {
        owner.activity!!.hideProgressDialog()
        ToastUtil.showToast(owner.activity,"图片删除失败")
    }

}
