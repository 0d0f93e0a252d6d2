/*
 * Shares a web page link to WeChat, either to a chat or to the timeline. Both share functions
 * build the same page URL from shareString. On a background thread they then download a thumbnail
 * image, scale it to 150x150, JPEG-encode it through bitmap2Bytes and send the request. They
 * differ only in how the thumbnail path is read: share takes a plain path or URL, while shareHH
 * takes a JSON array and uses its first entry. If WeChat is not installed, a toast is shown and
 * nothing is sent.
 */
package com.renvarix.blossom.wxapi.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.renvarix.blossom.view.ToastUtil

import java.io.ByteArrayOutputStream
import java.net.URL
import org.json.JSONArray

object WX_Share {
    //分享
    fun share(
        context: Context, title: String, content: String, images: String,
        shareString: String, type: String
    ) {
        // A new API instance is created and registered on every call, and registerApp runs before
        // the installation check and the send.
        val api: IWXAPI =
            WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        //将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID")
        if (api.isWXAppInstalled) {
            // The thumbnail comes from a blocking network read, so the whole message is built off
            // the calling thread. Any exception, from the download to the send, is only printed
            // and no share is sent.
            Thread(Runnable {
                try {
                    //初始化一个WXWebpageObject对象
                    val webpage = WXWebpageObject()
                    webpage.webpageUrl = "https://app-host.example/app/share.html?data=${shareString}"
                    Log.e("shareUrl", "https://app-host.example/app/share.html?data=${shareString}")
                    //用WXWebpageObject对象初始化一个WXMediaMessage对象
                    val msg = WXMediaMessage(webpage)
                    //分享标题
                    msg.title = title
                    //分享的描述
                    msg.description = content
                    var img: String = images
                    if (!images.startsWith("https://")) {
                        img = "https://app-host.example/$images"
                    }
                    val iconBitmap = BitmapFactory.decodeStream(URL(img).openStream())
                    val thumbBmp = Bitmap.createScaledBitmap(iconBitmap, 150, 150, true)
                    // The full-size download is recycled once it is scaled, because only the
                    // 150x150 copy goes into the message.
                    iconBitmap.recycle()
                    msg.thumbData = bitmap2Bytes(thumbBmp)
                    // 构造一个Req
                    val req = SendMessageToWX.Req()
                    req.transaction = "webpage"
                    req.message = msg
                    // Only the exact string WXSceneTimeline posts to the timeline. Any other type,
                    // including an empty one, sends to a chat session.
                    if ("WXSceneTimeline".equals(type)) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneSession
                    }
                    // 调用api接口，发送数据到微信
                    api.sendReq(req)
                } catch (e: Exception) {

                    e.printStackTrace()
                }
            }).start()
        } else {
            ToastUtil.showToast(context, "请先安装微信客户端")
        }
    }

    //分享，images为图片路径的JSON数组，取第一张作缩略图
    fun shareHH(
        context: Context, title: String, content: String, images: String,
        shareString: String, type: String
    ) {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        //将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID")
        if (api.isWXAppInstalled) {
            Thread(Runnable {
                try {
                    //初始化一个WXWebpageObject对象
                    val webpage = WXWebpageObject()
                    webpage.webpageUrl = "https://app-host.example/app/share.html?data=${shareString}"
                    Log.e("shareUrl", "https://app-host.example/app/share.html?data=${shareString}")
                    //用WXWebpageObject对象初始化一个WXMediaMessage对象
                    val msg = WXMediaMessage(webpage)
                    //分享标题
                    msg.title = title
                    //分享的描述
                    msg.description = content
                    val list = arrayListOf<String>()
                    // An empty string leaves the list empty. A string that is not a JSON array
                    // throws, and the catch below prints the exception.
                    if (images.isNotEmpty()) {
                        val array = JSONArray(images)
                        for (index in 0 until array.length()) {
                            list.add(array.get(index).toString())
                        }
                    }
                    // Only the first entry is used and it is always prefixed with the host, so
                    // ["a.jpg","b.jpg"] fetches a.jpg from the host. An empty list makes list[0]
                    // throw, which the catch below prints.
                    val img = "https://app-host.example/${list[0]}"
                    Log.e("url", img)
                    val iconBitmap = BitmapFactory.decodeStream(URL(img).openStream())
                    val thumbBmp = Bitmap.createScaledBitmap(iconBitmap, 150, 150, true)
                    iconBitmap.recycle()
                    msg.thumbData = bitmap2Bytes(thumbBmp)
                    // 构造一个Req
                    val req = SendMessageToWX.Req()
                    req.transaction = "webpage"
                    req.message = msg
                    if ("WXSceneTimeline".equals(type)) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneSession
                    }
                    // 调用api接口，发送数据到微信
                    api.sendReq(req)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }).start()
        } else {
            ToastUtil.showToast(context, "请先安装微信客户端")
        }
    }


    /**
     * Encodes the bitmap as JPEG at quality 100 into memory. JPEG keeps no alpha channel.
     */
    fun bitmap2Bytes(bm: Bitmap): ByteArray? {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }
}
