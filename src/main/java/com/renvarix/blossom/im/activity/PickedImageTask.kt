/*
 * Runnable that turns one picked image into an outgoing chat message. Off the main thread it
 * decodes the image at items[index], round-trips it through the activity's bitmap2Bytes and saves
 * the result as a PNG named by a new fingerprint. It then posts to the UI thread, where a Message
 * row is saved, appended to the activity's messageList and shown, open panels are closed and the
 * upload is started. The activity is reached through owner.owner, and its session must be set
 * before run is called.
 */
package com.renvarix.blossom.im.activity

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.donkingliang.imageselector.utils.ImageUtil
import com.donkingliang.imageselector.utils.UriUtils
import com.ypx.imagepicker.bean.ImageItem

import com.renvarix.blossom.R
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.db.Message
import com.renvarix.blossom.im.utils.ImageSaveUtils

import net.x52im.mobileimsdk.server.protocal.Protocal

class PickedImageTask(
    private val owner: ImagePickCompleteListener,
    private val items: ArrayList<ImageItem>, index: Int
) :
    Runnable {
    private val index: Int = index
    override fun run() {
        // The picked path is resolved to a content Uri before decoding. A file the decoder cannot
        // read is not sent.
        val bm =
            ImageUtil.getBitmapFromUri(
                owner.owner.activity, UriUtils
                    .getImageContentUri(owner.owner.activity, items[index].path)
            ) ?: return
        // The bitmap is re-encoded and decoded again, so the saved file, the stored width and
        // height, and the upload sizes all come from bm2 rather than from the picked original.
        val bytes2 = owner.owner.activity.bitmap2Bytes(bm)!!
        val bm2 =
            BitmapFactory.decodeByteArray(bytes2, 0, bytes2.size)
        // This fingerprint fills both fp and cFp, names the saved file and is passed to the
        // upload, which ties the three together.
        val cFp = Protocal.genFingerPrint()
        val saveImage = ImageSaveUtils.saveImage(
            owner.owner.activity,
            bm2,
            "/blossom/",
            cFp + ".png"
        )
        // Message creation and adapter changes run on the UI thread, because views may only be
        // touched there.
        owner.owner.activity.runOnUiThread(Runnable {
            val message = Message()
            message.fp = cFp
            message.cFp = cFp
            message.sendFlag = 1
            message.time = System.currentTimeMillis()
            message.readFlag = 1
            message.sessionId = owner.owner.activity.session!!.sessionId
            message.content = saveImage.path
            message.contentType = "image"
            message.fromId = User.getInstance().eid
            message.toId = owner.owner.activity.session!!.toId
            message.fromUserId = User.getInstance().id
            message.fromNickName = User.getInstance().nickName
            message.fromHeadPic = User.getInstance().headPic
            message.width = bm2.width.toFloat()
            message.height = bm2.height.toFloat()
            message.save()
            owner.owner.activity.messageList.add(message)
            owner.owner.activity.messageAdapter!!.notifyItemInserted(owner.owner.activity.messageList.size - 1)
            // Int.MIN_VALUE is LinearLayoutManager's invalid-offset value, so this only brings the
            // new last item into view.
            owner.owner.activity.linearLayoutManager!!.scrollToPositionWithOffset(owner.owner.activity.messageAdapter!!.itemCount - 1, Int.MIN_VALUE)
            if (owner.owner.activity.findViewById<LinearLayout>(R.id.ll_emoji).visibility == View.VISIBLE) {
                owner.owner.activity.findViewById<LinearLayout>(R.id.ll_emoji).visibility =
                    View.GONE
                owner.owner.activity.findViewById<ImageView>(R.id.ivEmo)
                    .setImageResource(R.mipmap.ic_emoji)
            }
            if (owner.owner.activity.findViewById<LinearLayout>(R.id.ll_menu).visibility == View.VISIBLE) {
                owner.owner.activity.findViewById<LinearLayout>(R.id.ll_menu).visibility =
                    View.GONE
            }
            // The upload reads a content Uri of the picked path, not the saved PNG, but sends
            // bm2's size.
            owner.owner.activity.uploadOneFileForUri(
                UriUtils.getImageContentUri(owner.owner.activity, items[index].path), true, cFp,
                bm2.width.toFloat(), bm2.height.toFloat()
            )
        })
    }
}
