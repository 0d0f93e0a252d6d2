/*
 * Opens the camera through ImagePicker and turns the captured photo into an outgoing image
 * message. The callback starts a background thread that reads the photo file, round-trips it
 * through the activity's bitmap2Bytes and saves a PNG named by a new fingerprint. Back on the UI
 * thread a Message row is saved and appended to the activity's messageList, the list is scrolled
 * to it and open panels are closed. The same bitmap is then inserted into the MediaStore, and that
 * Uri is uploaded. The activity's session must be set before the photo returns.
 */
package com.renvarix.blossom.im.activity

import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.data.OnImagePickCompleteListener

import com.renvarix.blossom.R
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.db.Message
import com.renvarix.blossom.im.utils.ImageSaveUtils

import java.io.File
import java.io.FileInputStream

import net.x52im.mobileimsdk.server.protocal.Protocal

class TakePhotoClickListener(private val activity: ImActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        ImagePicker.takePhoto(
            activity, System.currentTimeMillis().toString(),
            false, object : OnImagePickCompleteListener {
                override fun onImagePickComplete(items: ArrayList<ImageItem>?) {
                    Log.e("items!![0].getPath()", items!![0].path)
                    // Only the first returned item is used, and a null or empty path means nothing
                    // is sent.
                    if (items[0].path.isNullOrEmpty().not()) {
                        // File decoding, re-encoding and saving run on a new thread so they stay
                        // off the main thread.
                        val runnable = Runnable {
                            val path: String =
                                items!![0].path
                            val imageFile = File(path)
                            val inputStream = FileInputStream(imageFile)
                            val bitmap = BitmapFactory.decodeStream(inputStream)
                            // As with picked images, the photo is re-encoded and decoded again, so
                            // bm supplies the saved file and every size recorded or uploaded
                            // below.
                            val bytes1 = activity.bitmap2Bytes(bitmap)!!
                            val bm =
                                BitmapFactory.decodeByteArray(bytes1, 0, bytes1.size)
                            // This fingerprint fills both fp and cFp, names the saved PNG and is
                            // passed to the upload.
                            val cFp = Protocal.genFingerPrint()
                            val saveImage = ImageSaveUtils.saveImage(
                                activity,
                                bm,
                                "/blossom/",
                                cFp + ".png"
                            )
                            // Everything that touches the database row, the adapter and the views
                            // happens on the UI thread.
                            activity.runOnUiThread(Runnable {
                                val message = Message()
                                message.fp = cFp
                                message.cFp = cFp
                                message.sendFlag = 1
                                message.time = System.currentTimeMillis()
                                message.readFlag = 1
                                message.sessionId = activity.session!!.sessionId
                                message.content = saveImage.path
                                message.contentType = "image"
                                message.fromId = User.getInstance().eid
                                message.toId = activity.session!!.toId
                                message.fromUserId = User.getInstance().id
                                message.fromNickName = User.getInstance().nickName
                                message.fromHeadPic = User.getInstance().headPic
                                message.width = bm.width.toFloat()
                                message.height = bm.height.toFloat()
                                message.save()
                                activity.messageList.add(message)
                                activity.messageAdapter!!.notifyItemInserted(activity.messageList.size - 1)
                                // Int.MIN_VALUE is LinearLayoutManager's invalid-offset value, so
                                // the new last item is only scrolled into view.
                                activity.linearLayoutManager!!.scrollToPositionWithOffset(
                                    activity.messageAdapter!!.itemCount - 1,
                                    Int.MIN_VALUE
                                )
                                // An open emoji panel is hidden and its toggle icon is reset to
                                // the emoji image, and an open menu panel is hidden too.
                                if (activity.findViewById<LinearLayout>(R.id.ll_emoji).visibility == View.VISIBLE) {
                                    activity.findViewById<LinearLayout>(R.id.ll_emoji).visibility =
                                        View.GONE
                                    activity.findViewById<ImageView>(R.id.ivEmo)
                                        .setImageResource(R.mipmap.ic_emoji)
                                }
                                if (activity.findViewById<LinearLayout>(R.id.ll_menu).visibility == View.VISIBLE) {
                                    activity.findViewById<LinearLayout>(R.id.ll_menu).visibility =
                                        View.GONE
                                }
                                // insertImage adds bm to the device gallery and returns its
                                // content Uri as a string. That string is parsed and used for the
                                // upload instead of the saved PNG path.
                                val uri: Uri = Uri.parse(
                                    MediaStore.Images.Media.insertImage(
                                        activity.contentResolver,
                                        bm, null, null
                                    )
                                )
                                activity.uploadOneFileForUri(
                                    uri, true, cFp,
                                    bm.width.toFloat(), bm.height.toFloat()
                                )
                            })
                        }
                        Thread(runnable).start()
                    }
                }
            })
    }
}
