/*
 * Shows a form for creating or editing a pet record, uploads its photo, and posts the record to
 * the server, handing the saved record back to the caller through setResult. onCreate places the
 * header views, wires the listeners, and calls setData, which fills the form from intent extras
 * when "where" is "change". Two pickers report back through onActivityResult. The variety picker
 * (request code 1) sets typeId, pzId and the type name. The image picker (REQUEST_CODE) hands a
 * decoded bitmap to bitmap2Bytes and then uploadOneImage, whose response sets headPic. Saving
 * needs a name, a chosen variety and a non-empty headPic, then runs addCwInfo or modifyCwInfo,
 * which build the same fields and finish on result code 1.
 */
package com.renvarix.blossom.ui.petlist.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.rxLifeScope
import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.config.BoxingConfig
import com.bilibili.boxing_impl.ui.BoxingActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.constant.Api
import com.renvarix.blossom.ui.petlist.bean.AddCwInfoBean
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.ToastUtil
import kotlinx.android.synthetic.main.activity_addpet.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import rxhttp.RxHttp
import rxhttp.toClass
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

/**
 * 宝贝档案
 */
class AddPetActivity : BaseActivity() {
    /**
     * Set either from the variety picker's result or from the "change" extras in setData, and sent
     * unchanged in both save requests; 0 means nothing has been chosen yet.
     */
    var typeId=0
    var pzId=0
    /**
     * Server-side path of the uploaded photo, taken from the upload response's fileId or the
     * "photo" extra; the save button refuses to proceed while it is null or empty.
     */
    var headPic:String ?= null
    val REQUEST_CODE = 100
    var selected = ArrayList<String>()
    /**
     * Only ever "GG" or "MM"; the radio listener switches between them, and any other checked id
     * leaves the last value in place.
     */
    var sex="GG"
    /**
     * Written on OkHttp's background thread in uploadOneImage from the HTTP status of the last
     * upload response.
     */
    var isUpload=false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_addpet)
        // The status bar height is converted and then reduced to about a third for the top
        // margins, e.g. 72 gives 72 - 24 * 2 = 24; the title and save views sit 10 lower than the
        // back icon.
        val dp2px = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        val dp2px1 = dp2px - dp2px / 3 * 2
        (iv_back.layoutParams as RelativeLayout.LayoutParams).setMargins(0, dp2px1, 0, 0)
        (tv_title.layoutParams as RelativeLayout.LayoutParams).setMargins(0, dp2px1 + 10, 0, 0)
        (tv_save.layoutParams as RelativeLayout.LayoutParams).setMargins(0, dp2px1 + 10, 0, 0)
        // Window.navigationBarColor exists only from API 21, so older devices keep their default
        // bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.navigationBarColor = Color.parseColor("#F5F5F5")
        }
        iv_back.setOnClickListener {  finish() }

        // Must run after setContentView, because it writes into the synthetic view references from
        // the inflated layout.
        setData()
        ll_type.setOnClickListener {
            // Request code 1 is the one onActivityResult checks to read typeId, pzId and name from
            // the variety picker.
            startActivityForResult(Intent(this, SeleteVarietiesActivity::class.java),1)
        }

        rl_birthday.setOnClickListener {
            // Expects the returned text to contain a space and keeps only the part before the
            // first one, so "a b" shows as "a"; setData trims "csrq" the same way.
            var json = SelectDateDialog.getDate()
            json = json.substring(0,json.indexOf(" "))
                tv_calendar.text = json
        }
//  获取相册的图片
        rl_photo.setOnClickListener {
            // Single-image mode with at most one item, started under REQUEST_CODE so
            // onActivityResult can route the picked image to decoding and upload.
            Boxing.of(
                BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).needCamera(R.drawable.test)
                    .withMaxCount(1).withMediaPlaceHolderRes(R.drawable.test)

            )
                .withIntent(
                    this,
                    BoxingActivity::class.java
                )
                .start(
                    this,
                    REQUEST_CODE
                )

        }
        radioGroup_gender.setOnCheckedChangeListener { group, checkedId ->
            if(checkedId==R.id.radioButton_male){
                sex="GG"
            }else if (checkedId==R.id.radioButton_female){
                sex="MM"
            }
        }

        bt_add.setOnClickListener {
            val nick = et_name.text.toString()
            if (nick.isEmpty()) {
                ToastUtil.showToast(this, "请输入宠物姓名")
                return@setOnClickListener
            }
            val type = tv_typename.text.toString()
            // The type view still holds its placeholder text until the picker or setData replaces
            // it, so matching the placeholder means no variety was chosen.
            if (type=="请选择宝贝的品种") {
                ToastUtil.showToast(this, "请选择宠物品种")
                return@setOnClickListener
            }
            // headPic is filled only after a successful upload or from the "change" extras, so
            // this also blocks saving while an upload is still in flight.
            if(headPic.isNullOrEmpty()){
                ToastUtil.showToast(this,"请上传宠物图片")
                return@setOnClickListener
            }
            // Only the exact value "add" creates a record; any other value, including a missing
            // extra, goes to modifyCwInfo.
            if(intent.getStringExtra("where")=="add") {
                addCwInfo()
            }else{
                modifyCwInfo()
            }
        }
    }

    fun setData() {
        // Only an edit launch pre-fills the form; for other launches every field keeps its layout
        // default.
        if(intent.getStringExtra("where")=="change"){
            typeId=intent.getIntExtra("typeId",0)
            pzId=intent.getIntExtra("pzId",0)
            headPic=intent.getStringExtra("photo")
            // A missing "sex" extra becomes the text "null", which is not "GG", so the female
            // button ends up checked.
            sex=intent.getStringExtra("sex").toString()
            if(sex=="GG"){
                radioButton_male.isChecked=true
            }else{
                radioButton_female.isChecked=true
            }
            et_name.setText(intent.getStringExtra("name"))
            tv_typename.text=intent.getStringExtra("pzName")
            val csrq = intent.getStringExtra("csrq")
            if(!csrq.isNullOrEmpty()){
                tv_calendar.text=csrq.split(" ")[0]
            }
            val color = intent.getStringExtra("color")
            if (!color.isNullOrEmpty()) {
                et_color.setText(intent.getStringExtra("color"))
            }

            // A height of 0, which is also the default when the extra is absent, leaves the field
            // empty instead of showing "0".
            if(intent.getIntExtra("height",0)>0) {
                et_height.setText(intent.getIntExtra("height", 0).toString())
            }
            // Each box is ticked only when the extra equals its exact display string, and any
            // other value or absence unticks it.
            cb_ym.isChecked= intent.getStringExtra("ym")=="已打疫苗"
            cb_jy.isChecked=intent.getStringExtra("jy")=="已绝育"
            // Swaps the add placeholder for the round preview, the same switch uploadOneImage
            // makes after a successful upload.
            iv_add.visibility=View.GONE
            iv_pic.visibility=View.VISIBLE
            Glide.with(this).load("https://pets.example/"+intent.getStringExtra("photo")).apply(RequestOptions.circleCropTransform()).into(iv_pic)

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The variety picker's result and the photo picker's are read here. RESULT_OK is assumed to
        // carry data, hence data!!.
        if(resultCode==RESULT_OK&&requestCode==1){
            // data!! relies on the variety picker always returning an Intent with RESULT_OK; the
            // ids default to 0 if the extras are absent.
            typeId= data!!.getIntExtra("typeId",0)
            pzId= data.getIntExtra("pzId",0)
            val nName =data.getStringExtra("name");
            tv_typename.text=nName
        }
        if(resultCode==RESULT_OK&&requestCode==REQUEST_CODE){
            // A photo the decoder cannot read is not uploaded.
            BitmapFactory.decodeStream(contentResolver.openInputStream(data!!.data!!))?.let { uploadOneImage(bitmap2Bytes(it)) }
        }
    }
    fun uploadOneImage(bytes: ByteArray?) {
        // Shown before the request is queued; both callbacks hide it again on the UI thread.
        showProgressDialog("请稍候...")
        val client = OkHttpClient()
        val req: Request.Builder = Request.Builder()
        req.url(Api.baseUrl + "/app/image/uploadOneImage")
        //设置 请求的Mediatype
        val json = "application/json".toMediaType()
        //设置 请求的参数 JSON格式
        val hashMap = HashMap<String , Any?>()
        hashMap["token"] = User.getInstance().token
        // The compressed JPEG bytes from bitmap2Bytes travel inside the JSON body together with
        // the user's token, not as a multipart part.
        hashMap["image"] = bytes
        val jsonObject = JSONObject(hashMap)
        val data = jsonObject.toString()
        //组装RequestBody
        val requestBody = data.toRequestBody(json)
        req.addHeader("Content-Type", "application/json")
            .post(requestBody)
        //提交异步请求
        client.newCall(req.build()).enqueue(
            object : Callback {
                // A network failure only dismisses the dialog; headPic and the preview keep their
                // previous values.
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread { hideProgressDialog() }
                }

                override fun onResponse(call: Call, response: Response) {
                    // Reflects the HTTP status; the stored photo's path is the body's data.fileId.
                    isUpload = response.isSuccessful
                    // The body is read only for a 2xx status; a missing "data" object or "fileId"
                    // gives null, which skips the update below.
                    val fileId = if (isUpload) JSONObject(response.body!!.string()).optJSONObject("data")?.optString("fileId") else null
                    // OkHttp runs these callbacks off the main thread, so the dialog and views are
                    // changed only inside runOnUiThread.
                    runOnUiThread {
                        hideProgressDialog()
                        if (!fileId.isNullOrEmpty()) {
                            headPic = fileId
                            iv_add.visibility = View.GONE
                            iv_pic.visibility = View.VISIBLE
                            Glide.with(this@AddPetActivity).load("https://pets.example/" + fileId).apply(RequestOptions.circleCropTransform()).into(iv_pic)
                        }
                    }
                }
            }
        )
    }

    /**
     * 添加宠物
     */
    private fun addCwInfo() {
        showProgressDialog("请稍候")
        val json=HashMap<String,Any?>()
        json["token"]=User.getInstance().token
        json["name"]=et_name.text.toString()
        json["sex"]=sex
        json["typeId"]=typeId
        json["pzId"]=pzId
        json["photo"]=headPic
        // The date is sent only once the label differs from its placeholder; otherwise the "csrq"
        // key is left out entirely.
        if(tv_calendar.text.toString() != "请选择宝贝出生日期"){
            json["csrq"]=tv_calendar.text.toString()
        }
        if(et_color.text.toString().isNotEmpty()){
            json["color"]=et_color.text.toString()
        }else{
            json["color"]=""
        }
        // The height goes as the field's text when filled and as the number 0 when empty, so its
        // JSON type differs between the two cases.
        if(et_height.text.toString().isNotEmpty()){
            json["height"]=et_height.text.toString()
        }else{
            json["height"]=0
        }
        if(cb_ym.isChecked){
            json["ym"]="kTypeYiDaYiMiao"
        }else{
            json["ym"]="kTypeNone"
        }
        if(cb_jy.isChecked){
            json["jy"]="kTypeJueYu"
        }else{
            json["jy"]="kTypeNone"
        }

        // The first block runs the request and handles result.code; the second block runs when the
        // request throws, and only hides the dialog.
        rxLifeScope.launch({
            val result = RxHttp.postJson("/app/userCw/addCwInfo")
                .addAll(JSONObject(json).toString())
                .toClass<AddCwInfoBean>()
                .await()
            hideProgressDialog()
            // Code 1 counts as success, and result.data must then be present, since every field
            // below is read with !!.
            if(result.code==1){
                ToastUtil.showToast(this@AddPetActivity,"保存成功")
                val intent=Intent()
                intent.putExtra("color",result.data!!.color)
                intent.putExtra("csrq",result.data!!.csrq)
                intent.putExtra("height",result.data!!.height)
                intent.putExtra("id",result.data!!.id)
                intent.putExtra("jy",result.data!!.jy)
                intent.putExtra("name",result.data!!.name)
                intent.putExtra("photo",result.data!!.photo)
                intent.putExtra("pzId",result.data!!.pzId)
                intent.putExtra("pzName",result.data!!.pzName)
                intent.putExtra("sex",result.data!!.sex)
                intent.putExtra("typeId",result.data!!.typeId)
                intent.putExtra("userId",result.data!!.userId)
                intent.putExtra("ym",result.data!!.ym)
                setResult(RESULT_OK,intent)
                finish()
            }else{
                // Any other code leaves the form open and shows the server's message so the user
                // can retry.
                ToastUtil.showToast(this@AddPetActivity,result.message)
            }
           },{
            hideProgressDialog()
        } )
    }

    /**
     * 修改宠物
     */
    private fun modifyCwInfo() {
        showProgressDialog("请稍候")
        val json=HashMap<String,Any?>()
        json["token"]=User.getInstance().token
        json["name"]=et_name.text.toString()
        // The record's id comes only from the launching intent; a missing extra sends 0.
        json["id"]=intent.getIntExtra("id", 0)
        json["sex"]=sex
        json["typeId"]=typeId
        json["pzId"]=pzId
        json["photo"]=headPic
        if(tv_calendar.text.toString() != "请选择宝贝出生日期"){
            json["csrq"]=tv_calendar.text.toString()
        }
        if(et_color.text.toString().isNotEmpty()){
            json["color"]=et_color.text.toString()
        }else{
            json["color"]=""
        }
        if(et_height.text.toString().isNotEmpty()){
            json["height"]=et_height.text.toString()
        }else{
            json["height"]=0
        }
        if(cb_ym.isChecked){
            json["ym"]="kTypeYiDaYiMiao"
        }else{
            json["ym"]="kTypeNone"
        }
        if(cb_jy.isChecked){
            json["jy"]="kTypeJueYu"
        }else{
            json["jy"]="kTypeNone"
        }

        rxLifeScope.launch({
            val result = RxHttp.postJson("/app/userCw/modifyCwInfo")
                .addAll(JSONObject(json).toString())
                .toClass<AddCwInfoBean>()
                .await()
            hideProgressDialog()
            if(result.code==1){
                ToastUtil.showToast(this@AddPetActivity,"修改成功")
                // Read before the local val intent below shadows the activity's intent, because
                // after that line intent refers to the new, empty result Intent.
                val position = intent.getIntExtra("position", 0)
                val intent=Intent()
                intent.putExtra("color",result.data!!.color)
                intent.putExtra("csrq",result.data!!.csrq)
                intent.putExtra("height",result.data!!.height)
                intent.putExtra("id",result.data!!.id)
                intent.putExtra("jy",result.data!!.jy)
                intent.putExtra("name",result.data!!.name)
                intent.putExtra("photo",result.data!!.photo)
                intent.putExtra("pzId",result.data!!.pzId)
                intent.putExtra("pzName",result.data!!.pzName)
                intent.putExtra("sex",result.data!!.sex)
                intent.putExtra("typeId",result.data!!.typeId)
                intent.putExtra("userId",result.data!!.userId)
                intent.putExtra("ym",result.data!!.ym)
                // Returns the caller's list position unchanged so it can locate the edited entry.
                intent.putExtra("position",position)
                setResult(RESULT_OK,intent)
                finish()
            }else{
                ToastUtil.showToast(this@AddPetActivity,result.message)
            }
        },{
            hideProgressDialog()
        } )
    }

    /**
     * Re-encodes at falling JPEG quality until the output is at most 1024 KB by integer division,
     * e.g. 1,049,600 bytes gives 1025 and loops, 1,049,599 gives 1024 and stops.
     */
    fun bitmap2Bytes(bm: Bitmap): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        var options = 100
        // options drops by 5 after each pass, so the lowest quality tried is 5; after that options
        // is 0 and the bytes are returned even if still above the limit.
        while (byteArrayOutputStream.toByteArray().size/1024 > 1024 && options > 0) {
            //重置baos即清空baos
            byteArrayOutputStream.reset()
            //每次都减少5
            bm.compress(Bitmap.CompressFormat.JPEG, options, byteArrayOutputStream)
            options -= 5
        }
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Reads the file in 1000-byte chunks into memory and returns all of its bytes.
     */
    fun getFlieBytes(filePath: String): ByteArray? {
        var byteArray: ByteArray? = null
        try {
            val file = File(filePath)
            val inputStream = FileInputStream(file)
            val byteArrayOutputStream = ByteArrayOutputStream(1000)
            val b = ByteArray(1000)
            var n: Int
            //读取图片字节数组
            n = inputStream.read(b)
            while (n != -1) {
                byteArrayOutputStream.write(b, 0, n)
                n = inputStream.read(b)
            }
            inputStream.close()
            byteArrayOutputStream.close()
            byteArray = byteArrayOutputStream.toByteArray()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return byteArray
    }
}
