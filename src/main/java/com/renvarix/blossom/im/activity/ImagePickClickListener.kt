/*
 * Opens a single-image picker when the view is clicked and turns each picked image into an
 * outgoing image message in ImActivity. On Android Q and later every picked item goes to
 * ImagePickAndroidQRunnable on its own thread; on older versions each item is decoded, re-encoded
 * with bitmap2Bytes, decoded again and saved as a PNG named after a new fingerprint, and then, on
 * the UI thread, stored as a Message, appended to the list, shown and uploaded. One fingerprint
 * per image links the saved file, the stored message and the upload, and updateUploadProgress
 * finds the row by it.
 */
package com.renvarix.blossom.im.activity

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.donkingliang.imageselector.utils.VersionUtils
import com.renvarix.blossom.R
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.db.Message
import com.renvarix.blossom.im.utils.ImageSaveUtils
import com.renvarix.blossom.utils.WeChatPresenter
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import com.ypx.imagepicker.bean.PickerError
import com.ypx.imagepicker.data.OnImagePickCompleteListener2
import net.x52im.mobileimsdk.server.protocal.Protocal

/**
 * The activity must have a non-null session, messageAdapter and linearLayoutManager by the time a
 * pick completes, since the callback dereferences all three with !!.
 */
class ImagePickClickListener (val activity: ImActivity):View.OnClickListener{
    override fun onClick(v: View?) {
        // Picks at most one still image with GIFs filtered out, no camera tile and no preview; the
        // original-size option can be chosen but is off by default.
        ImagePicker
            .withMulti(WeChatPresenter())   // 指定presenter
            .setMaxCount(1 )               // 指定选择的最大数
            .setColumnCount(3)              // 指定列数
            .mimeTypes(MimeType.ofImage())  // 加载的资源类型
            .filterMimeTypes(MimeType.GIF)  // 过滤显示的资源类型
            .showCamera(false)              // 显示拍照
            .setPreview(false)               // 显示预览
            .setPreviewVideo(false)          // 视频预览
            .setSinglePickWithAutoComplete(false) //开启单选，并且点击item，立即完成
            .setOriginal(true)              //选择原图
            .setDefaultOriginal(false)      // 默认原图
            .setSelectMode(0)               //选择模式 MODE_MULTIPLE多选 ， MODE_SINGLE单选
            .pick(activity, object : OnImagePickCompleteListener2 {
                override fun onImagePickComplete(items: ArrayList<ImageItem>) {
                    // Both branches loop over every index, so they cope with a list of any size
                    // even though the picker limits it to one.
                    if (VersionUtils.isAndroidQ()) {
                        for (i in items.indices) {
                            // Each item gets its own thread and is identified to the runnable by
                            // the shared list plus its index.
                            Thread(ImagePickAndroidQRunnable(activity, items, i)).start()
                        }
                    } else {
                        for (i in items.indices) {
                            // Decoding and saving run off the main thread; every view and adapter
                            // change is posted back through runOnUiThread.
                            Thread {
                                var imagePath = items[i].path

                                // A file the decoder cannot read is not sent.
                                val bitmap = BitmapFactory.decodeFile(imagePath) ?: return@Thread


                                // The saved copy and the recorded width and height come from
                                // decodeBitmap, the re-decoded bytes, not from the first bitmap.
                                val bs: ByteArray = activity.bitmap2Bytes(bitmap)!!

                                var decodeBitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size)

                                // This fingerprint becomes fp, cFp, the saved file name and the
                                // upload key, so all four stay in step.
                                val genFingerPrint = Protocal.genFingerPrint()

                                // The saved file's path, not the picked path, becomes the message
                                // content shown in the chat.
                                val saveImage = ImageSaveUtils.saveImage(
                                    activity,
                                    decodeBitmap,
                                    "/blossom/",
                                    "$genFingerPrint.png"
                                )

                                activity.runOnUiThread {
                                    val message = Message()
                                    // updateUploadProgress matches rows on cFp, so it must equal
                                    // the fingerprint passed to uploadOneFile.
                                    message.fp=genFingerPrint
                                    message.cFp=genFingerPrint
                                    message.sendFlag=1
                                    message.time= System.currentTimeMillis()
                                    message.readFlag=1
                                    // Sender fields come from the User singleton and the target
                                    // from the current session.
                                    message.sessionId=activity.session!!.sessionId
                                    message.content=saveImage.path
                                    message.contentType="image"
                                    message.fromId=User.getInstance().eid
                                    message.toId=activity.session!!.toId
                                    message.fromUserId=User.getInstance().id
                                    message.fromNickName=User.getInstance().nickName
                                    message.fromHeadPic=User.getInstance().headPic
                                    message.width=decodeBitmap.width.toFloat()
                                    message.height=decodeBitmap.height.toFloat()
                                    // The message is stored before it is added to the in-memory
                                    // list.
                                    message.save()
                                    activity.messageList.add(message)
                                    // The item was appended, so its position is size - 1, which is
                                    // what the adapter is told.
                                    activity.messageAdapter!!.notifyItemInserted(activity.messageList.size-1);

                                    // Scrolls so the newly added last item is in view.
                                    activity.linearLayoutManager!!.scrollToPositionWithOffset(
                                        activity.messageAdapter!!.itemCount - 1,
                                        Integer.MIN_VALUE
                                    )
                                    // Closes the emoji panel if it is open and puts the emoji icon
                                    // back on its toggle.
                                    if (activity.findViewById<LinearLayout>(R.id.ll_emoji).visibility == View.VISIBLE) {
                                        activity.findViewById<LinearLayout>(R.id.ll_emoji).visibility =
                                            View.GONE
                                        activity.findViewById<ImageView>(R.id.ivEmo)
                                            .setImageResource(R.mipmap.ic_emoji)
                                    }
                                    // Closes the menu panel if it is open, so the new message is
                                    // not covered.
                                    if (activity.findViewById<LinearLayout>(R.id.ll_menu).visibility == View.VISIBLE) {
                                        activity.findViewById<LinearLayout>(R.id.ll_menu).visibility =
                                            View.GONE
                                    }

                                    // The upload sends the originally picked path, not the saved
                                    // copy.
                                    activity.uploadOneFile(imagePath,false,genFingerPrint,decodeBitmap.width.toFloat(),decodeBitmap.height.toFloat())
                                }

                            }.start()
                        }
                    }


                }

                override fun onPickFailed(error: PickerError) {

                }
            })
    }
}
