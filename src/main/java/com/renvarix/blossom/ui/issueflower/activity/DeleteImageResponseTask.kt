/*
 * Handles a delete-image response: it hides the progress dialog and parses the body with Gson into
 * DeleteImageBean. On code 1 it drops the owner's position from the activity's three image lists
 * and refreshes the grid; any other code shows the server message.
 */
package com.renvarix.blossom.ui.issueflower.activity

import com.google.gson.Gson
import com.renvarix.blossom.ui.issueflower.bean.DeleteImageBean
import com.renvarix.blossom.view.ToastUtil

import okhttp3.Response

class DeleteImageResponseTask(val owner: DeleteImageCallback,val response: Response) : Runnable {
    override fun run() {
        owner.activity!!.hideProgressDialog()
        val string = response.body!!.string()
        val gson = Gson()
        val bean = gson.fromJson(string, DeleteImageBean::class.java)
        if (bean.code==1) {
            // The same index is removed from each list so that entries at any given position still
            // belong to the same image.
            owner.activity?.imagesByteList?.removeAt(owner.position)
            owner.activity?.imageList?.removeAt(owner.position)
            owner.activity?.selectImageList?.removeAt(owner.position)
            owner.activity?.imageAdapter!!.setNewData(owner.activity!!.imageList)
        }else{
            ToastUtil.showToast(owner.activity,bean.message)
        }
    }

}
