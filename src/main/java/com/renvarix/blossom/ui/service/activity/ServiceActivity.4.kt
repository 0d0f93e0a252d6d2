package com.renvarix.blossom.ui.service.activity

import android.content.Intent
import android.graphics.Bitmap
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.orderinfo.activity.OrderInfoActivity
import com.renvarix.blossom.ui.service.bean.CreateOrderBean
import com.renvarix.blossom.ui.service.bean.SpuDetailBean
import com.renvarix.blossom.view.ToastUtil
import java.io.ByteArrayOutputStream
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass

class ServiceActivity : BaseActivity() {
    /**
     * 服务信息
     */
    private var spuId: String = ""
    private var skuId: Int = -1
    private var skuPrice: Int = 0
    private var skuGroupPrice: Int = 0
    private var skuDiscountPrice: Int = 0
    private var buyCount: Int = 1
    private var groupId: String = ""

    /**
     * 详情数据
     */
    private lateinit var spuDetail: SpuDetailBean
    private fun spuDetail(){
        showProgressDialog("请稍候")

        var map: HashMap<String,Any> = HashMap<String, Any>()
        map["spuId"] = spuId

        // groupId can hold the literal text "null", so it is sent only when it is neither that nor
        // empty.
        if (groupId != "null" && groupId.isNotEmpty()) {
            map["groupId"] = groupId
        }

        rxLifeScope.launch({
            val result = RxHttp.postJson("/app/merchantSpu/spuDetail")
                .addAll(JSONObject(map).toString())
                .toClass<SpuDetailBean>().await()
            // The dialog is hidden before the code check, so it closes on both success and server
            // error.
            hideProgressDialog()
            if (result.code == 1) {
                setSpuDetail(result)
                setData()
            } else {
                ToastUtil.showToast(this@ServiceActivity, result.message)
            }
        },{
            hideProgressDialog()
            ToastUtil.showToast(this@ServiceActivity, it.message)
        })
    }

    fun createOrder(type: String){
        showProgressDialog("请稍候")
        var map: HashMap<String,Any> = HashMap<String, Any>()
        var user = User.getInstance()
        map["token"] = user.token
        map["spuId"] = spuId
        map["skuId"] = skuId
        map["buyCount"] = buyCount
        // "order" and "onlypay" both send kTypeOnlyPay. Only "joinGroup" sends joinGroupId. Any
        // other type sends no buyType at all.
        if (type == "order") {
            map["buyType"] = "kTypeOnlyPay"
        } else if (type == "group") {
            map["buyType"] = "kTypeCreateGroupBuy"
        } else if (type == "joinGroup") {
            map["buyType"] = "kTypeJoinGroupBuy"
            map["joinGroupId"] = groupId
        } else if (type == "onlypay") {
            map["buyType"] = "kTypeOnlyPay"
        }
        rxLifeScope.launch({
            val result = RxHttp.postJson("/app/order/createOrder")
                .addAll(JSONObject(map).toString())
                .toClass<CreateOrderBean>().await()
            hideProgressDialog()
            if (result.code == 1) {
                doNext(type, result)
            } else {
                ToastUtil.showToast(this@ServiceActivity, result.message)
            }
        },{
            hideProgressDialog()
            ToastUtil.showToast(this@ServiceActivity, it.message)
        })
    }

    /**
     * Expects data to be non-null when code is 1, because every data field is dereferenced with
     * !!. Null fields inside data reach the extras as the text "null".
     */
    fun doNext(type: String, createOrderBean: CreateOrderBean){
        var intent: Intent = Intent(this, OrderInfoActivity::class.java)
        intent.putExtra("createTime", "${createOrderBean.data!!.createTime}")
        intent.putExtra("merchantName", "${createOrderBean.data!!.merchantName}")
        intent.putExtra("orderNumber", "${createOrderBean.data!!.orderNumber}")
        intent.putExtra("prepayId", "${createOrderBean.data!!.prepayId}")
        intent.putExtra("skuTitle", "${createOrderBean.data!!.skuTitle}")
        intent.putExtra("spuSmallPic", "${createOrderBean.data!!.spuSmallPic}")
        intent.putExtra("spuTitle", "${createOrderBean.data!!.spuTitle}")
        intent.putExtra("totalPrice", "${createOrderBean.data!!.totalPrice}")
        intent.putExtra("buyCount", "$buyCount")
        if (type == "order") {
            // A discount price of 0 means no discount, so the list price is passed instead; for
            // example skuPrice 100 with skuDiscountPrice 0 passes "100".
            if (skuDiscountPrice == 0) {
                intent.putExtra("price", "$skuPrice")
            } else {
                intent.putExtra("price", "$skuDiscountPrice")
            }
        } else if (type == "group") {
            intent.putExtra("price", "$skuGroupPrice")
        } else if (type == "joinGroup") {
            intent.putExtra("price", "$skuGroupPrice")
        } else if (type == "onlypay") {
            if (skuDiscountPrice == 0) {
                intent.putExtra("price", "$skuPrice")
            } else {
                intent.putExtra("price", "$skuDiscountPrice")
            }
        }
        var tv_paytype: TextView = findViewById(R.id.tv_paytype)
        intent.putExtra("paytype", tv_paytype.text.toString())
        intent.putExtra("where", "service")
        startActivity(intent)
    }

    /**
     * Compares as multisets only loosely: order is ignored and duplicates are not counted, so [a,
     * a, b] and [a, b, b] compare equal because the sizes match and each element is found in the
     * other list.
     */
    fun isListEqual(l0: List<String?>?, l1: List<String?>?): Boolean {
        if (l0 === l1) {
            return true
        }
        if (l0 == null && l1 == null) {
            return true
        }
        if (l0 != null && l1 != null) {
            if (l0.size != l1.size) {
                return false
            }
            for (str in l0) {
                if (!l1.contains(str)) {
                    return false
                }
            }
            for (str in l1) {
                if (!l0.contains(str)) {
                    return false
                }
            }
            return true
        }
        return false
    }

    fun Bitmap2Bytes(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // JPEG at quality 100 keeps the most detail, but any transparency is lost.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }

}
