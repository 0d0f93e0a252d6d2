/*
 * Lets the user pick a pet species and then a variety within it, and returns the chosen variety to
 * the calling screen. onCreate lays out the header and species list, then allCwTypes loads the
 * species, marks the first one selected and calls allCwPz for it. Tapping a species moves the
 * selection and calls allCwPz again. Each allCwPz reply rebuilds the variety list and its letter
 * index. Tapping a variety sets a RESULT_OK Intent carrying typeId, pzId and name, then finishes.
 */
package com.renvarix.blossom.ui.petlist.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.ui.petlist.adapter.ContactAdapter
import com.renvarix.blossom.ui.petlist.adapter.SpeciesAdapter
import com.renvarix.blossom.ui.petlist.bean.AllCwPzBean
import com.renvarix.blossom.ui.petlist.bean.AllCwTypesBean
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.LetterView
import com.renvarix.blossom.view.ToastUtil

import me.jingbin.library.ByRecyclerView

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toClass

class SeleteVarietiesActivity : BaseActivity() {
    var speciesAdapter: SpeciesAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    /**
     * Shared with SpeciesAdapter. Flags are changed in place and then pushed with setNewData.
     */
    var cwTypeList: MutableList<AllCwTypesBean.DataBean> = java.util.ArrayList()
    /**
     * Reused across allCwPz calls and cleared on each reply. The casts to ArrayList succeed
     * because the field is created as java.util.ArrayList.
     */
    var contactNames: MutableList<String> = java.util.ArrayList()
    var contactAdapter: ContactAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selectvarieties)
        val statusBarHeight1: Int = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        // Integer division keeps about a third, rounded up. For example, 72 gives 72 - 24*2 = 24,
        // and 70 gives 70 - 23*2 = 24.
        val statusBarHeight = statusBarHeight1 - statusBarHeight1 / 3 * 2
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        val iv_back_LayoutParams = iv_back.layoutParams as RelativeLayout.LayoutParams
        iv_back_LayoutParams.setMargins(0, statusBarHeight, 0, 0)
        val tv_title = findViewById<TextView>(R.id.tv_title)
        val tv_LayoutParams = tv_title.layoutParams as RelativeLayout.LayoutParams
        tv_LayoutParams.setMargins(0, statusBarHeight + 10, 0, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#FAFAFA")
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<ByRecyclerView>(R.id.recyclerView_species)
            .setLayoutManager(LinearLayoutManager(this))
        speciesAdapter = SpeciesAdapter(cwTypeList, this)
        findViewById<ByRecyclerView>(R.id.recyclerView_species).setAdapter(speciesAdapter)
        findViewById<ByRecyclerView>(R.id.recyclerView_species).setOnItemClickListener(object : ByRecyclerView.OnItemClickListener {
            override fun onClick(view: View, position: Int) {
                // Clears every flag first, so only the tapped species stays selected.
                var i = 0
                for (bean in cwTypeList) {
                    cwTypeList[i].isSelected = false
                    i++
                }
                cwTypeList[position].isSelected = true
                speciesAdapter!!.setNewData(cwTypeList)
                // Reloads the variety list for the tapped species.
                allCwPz(cwTypeList[position].id)
            }
        })
        // The only call site, so cwTypeList is still empty when the reply is appended.
        allCwTypes()
    }

    /**
     * 请求数据
     */
    fun allCwTypes() {
        // Left empty, so the body is sent as an empty JSON object.
        val map: MutableMap<String, Any> = HashMap()
        rxLifeScope.launch({
            val requestBean = RxHttp.postJson("/app/userCw/allCwTypes")
                .addAll(JSONObject(map).toString())
                .toClass<AllCwTypesBean>().await()
            // Code 1 is treated as success. Other codes toast the server message, and thrown
            // errors reach the second lambda.
            if (requestBean.code == 1) {
                if (!requestBean.data.isNullOrEmpty()) {
                    cwTypeList.addAll(requestBean.data!!)
                    // Preselects the first species and loads its varieties, matching what a tap on
                    // it would do.
                    cwTypeList!![0].isSelected = true
                    speciesAdapter!!.setNewData(cwTypeList)
                    allCwPz(cwTypeList[0].id)
                }

            } else {
                ToastUtil.showToast(this@SeleteVarietiesActivity, requestBean.message)
            }
        }, {
            ToastUtil.showToast(this@SeleteVarietiesActivity, it.message)
        })
    }
    fun allCwPz(typeId:Int) {
        val map: MutableMap<String, Any> = HashMap()
        map["typeId"] = typeId
        rxLifeScope.launch({
            val requestBean = RxHttp.postJson("/app/userCw/allCwPz")
                .addAll(JSONObject(map).toString())
                .toClass<AllCwPzBean>().await()
            if (requestBean.code == 1) {
                contactNames.clear()
                // Names keep the order of requestBean.data, so adapter positions index straight
                // into that data in the click callback.
                for (i in requestBean.data!!.indices) {
                    contactNames!!.add(requestBean.data!!.get(i).name!!)
                }

                // A new adapter and layout manager are built on every reply. The layoutManager
                // field is what the letter listener scrolls.
                contactAdapter = ContactAdapter(this@SeleteVarietiesActivity,contactNames as ArrayList<String>)
                layoutManager = LinearLayoutManager(this@SeleteVarietiesActivity)
                findViewById<ByRecyclerView>(R.id.recyclerView_varieties).layoutManager = layoutManager
                findViewById<ByRecyclerView>(R.id.recyclerView_varieties).adapter = contactAdapter
                // The callback captures this reply's requestBean, so a position always maps to the
                // variety list currently shown.
                contactAdapter!!.setCallBack(object :ContactAdapter.CallBack{
                    override fun OnClick(position: Int, view: View?) {
                        var intent=Intent()
                        // These three extras form the result read by the caller after RESULT_OK.
                        intent.putExtra("typeId",requestBean.data!!.get(position).typeId)
                        intent.putExtra("pzId",requestBean.data!!.get(position).id)
                        intent.putExtra("name",requestBean.data!!.get(position).name)
                        setResult(RESULT_OK, intent)
                        finish()
                    }

                })

                //设置右侧触摸监听
                findViewById<LetterView>(R.id.letter_view).setView(contactNames as ArrayList<String>)
                findViewById<LetterView>(R.id.letter_view).setCharacterListener(object :
                    LetterView.CharacterClickListener {
                    override fun clickCharacter(character: String?) {
                        // getScrollPosition turns the letter into a list position. An offset of 0
                        // puts that row at the top.
                        layoutManager!!.scrollToPositionWithOffset(contactAdapter!!.getScrollPosition(character), 0)
                    }
                    override fun clickArrow() {
                        // The arrow jumps back to the first variety.
                        layoutManager!!.scrollToPositionWithOffset(0, 0)
                    }
                })
            } else {
                ToastUtil.showToast(this@SeleteVarietiesActivity, requestBean.message)
            }
        }, {
            ToastUtil.showToast(this@SeleteVarietiesActivity, it.message)
        })
    }
}
