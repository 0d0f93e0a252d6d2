/*
 * Shows the signed-in user's pets as horizontally paged cards and lets the user add, edit and
 * delete them. onCreate sets up the header, the list and its click handlers, then calls allCwInfo
 * to load the cards from the server. Every path changes the same cardList that the adapter was
 * built with, then notifies the adapter. Adds use request code 1 and edits use request code 2 when
 * opening AddPetActivity, and onActivityResult applies the returned extras by that code. After
 * loading, deleting or adding, the RecyclerView's empty-state layout is switched on when the list
 * is empty.
 */
package com.renvarix.blossom.ui.petlist.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper

import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.petlist.adapter.CardsAdapter
import com.renvarix.blossom.ui.petlist.bean.AllCwInfoBean
import com.renvarix.blossom.utils.SizeUtils
import com.renvarix.blossom.view.ToastUtil

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_petlist.*

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toClass

class PetListActivity : BaseActivity() {
    /**
     * This list is the adapter's backing data, so it is changed in place rather than replaced.
     * Load appends to it, delete removes by index, add appends and edit overwrites an index, and
     * the adapter is notified after each change.
     */
    var cardList: MutableList<AllCwInfoBean.DataBean> = ArrayList()
    /**
     * Set only in onCreate. The later `!!` uses therefore need onCreate to have run first.
     */
    var cardsAdapter: CardsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_petlist)

        val statusBarHeight = SizeUtils.dp2px(SizeUtils.getStatusBarHeight(this))
        // Integer division leaves one third of the height as the top margin. For example, 72
        // becomes 72 - 72/3*2 = 72 - 48 = 24, and 70 becomes 70 - 46 = 24.
        val dp2px = statusBarHeight - (statusBarHeight / 3 * 2)
        val linearLp = iv_back.layoutParams as RelativeLayout.LayoutParams
        linearLp.setMargins(0, dp2px, 0, 0)
        val linearLp1 = tv_title.layoutParams as RelativeLayout.LayoutParams
        // The title and the add button sit 10 px lower than the back icon.
        linearLp1.setMargins(0, dp2px + 10, 0, 0)
        val linearLp2 = tv_add.layoutParams as RelativeLayout.LayoutParams
        linearLp2.setMargins(0, dp2px + 10, 0, 0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#E1E1E1")
        }

        iv_back.setOnClickListener{
            finish()
        }

        // Request code 1 marks an add. onActivityResult appends the returned pet for this code.
        tv_add.setOnClickListener {
            val intent = Intent(this, AddPetActivity::class.java)
            intent.putExtra("where", "add")
            startActivityForResult(intent, 1)
        }

        // Horizontal layout, so together with the snap helper the cards page sideways one at a
        // time.
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        cardsAdapter = CardsAdapter(cardList)
        recyclerView.adapter = cardsAdapter

        PagerSnapHelper().attachToRecyclerView(recyclerView) //添加finger，使之能够一次滚动一个item
        recyclerView.addOnScrollListener(PetListScrollListener()) //添加切换item监听

        //点击事件：更多选择
        cardsAdapter!!.setOnMoreClickListener(object : CardsAdapter.OnMoreClickListener {
            // The position comes from the adapter and indexes cardList directly, both for editing
            // and for deleting.
            override fun onMoreClick(view: View, position: Int) {
                showPopupWindow(view, position)
            }
        })

        // Same add flow and request code as tv_add, reached from a second button.
        bt_add.setOnClickListener {
            val intent = Intent(this, AddPetActivity::class.java)
            intent.putExtra("where", "add")
            startActivityForResult(intent, 1)
        }

        // The initial load. It runs once per onCreate, and its results are appended to cardList.
        allCwInfo()
    }

    //弹出“更多”框
    fun showPopupWindow(v: View, position: Int) {
        //设置一个PopuWindow的布局
        val view = LayoutInflater.from(this).inflate(R.layout.pet_popuplayout, null)

        //设置PopupWindow: width, height, focusable
        val popupWindow = PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)

        //编辑按钮
        val popupScore = view.findViewById<TextView>(R.id.popupwindow_score)
        // The popup is closed before the edit screen opens. The selected card's fields are then
        // copied into extras under the same keys that onActivityResult reads back.
        popupScore.setOnClickListener {
            if (popupWindow != null && popupWindow.isShowing) {
                popupWindow.dismiss()
            }
            val intent = Intent(this, AddPetActivity::class.java)
            intent.putExtra("where", "change")
            intent.putExtra("color", cardList[position].color)
            intent.putExtra("csrq", cardList[position].csrq)
            intent.putExtra("height", cardList[position].height)
            intent.putExtra("id", cardList[position].id)
            intent.putExtra("jy", cardList[position].jy)
            intent.putExtra("name", cardList[position].name)
            intent.putExtra("photo", cardList[position].photo)
            intent.putExtra("pzId", cardList[position].pzId)
            intent.putExtra("pzName", cardList[position].pzName)
            intent.putExtra("sex", cardList[position].sex)
            intent.putExtra("typeId", cardList[position].typeId)
            intent.putExtra("userId", cardList[position].userId)
            intent.putExtra("ym", cardList[position].ym)
            // The index travels with the edit so the result for request code 2 can find the same
            // card. This needs cardList to keep its order while the edit screen is open.
            intent.putExtra("position", position)
            startActivityForResult(intent, 2)
        }

        //删除按钮
        val popupDistance = view.findViewById<TextView>(R.id.popupwindow_distance)
        // Deleting is handled by a separate listener that receives this activity, the popup and
        // the card index.
        popupDistance.setOnClickListener(DeletePetClickListener(this@PetListActivity, popupWindow, position))

        popupWindow.isTouchable = true
        // The popup drops down under the tapped view, shifted 50 px to the left.
        popupWindow.showAsDropDown(v, -50, 0)
    }

    //所有宠物信息
    fun allCwInfo() {
        val map = HashMap<String, Any?>()
        // The only request field is the current user's token, sent as a JSON body.
        map["token"] = User.getInstance().token
        rxLifeScope.launch({
            val allCwInfoSingle = RxHttp.postJson("/app/userCw/allCwInfo")
                .addAll(JSONObject(map).toString())
                .toClass<AllCwInfoBean>()
            val result = allCwInfoSingle.await()
            // Code 1 means success. Any other code adds nothing and shows no message, so only the
            // empty-state check below runs.
            if (result.code == 1) {
                // The response is appended to the current list, not swapped in, so each call adds
                // the server's cards to whatever is already shown. A null data adds none.
                cardList.addAll(result.data.orEmpty())
                // The adapter receives the same list object it already holds, which makes it
                // refresh from cardList.
                cardsAdapter!!.setNewData(cardList)
            }

            //设置空视图
            if (cardList.size == 0) {
                //显示空数据视图，该示例效果为显示空视图
                recyclerView.setStateView(R.layout.view_empty)
                recyclerView.isStateViewEnabled = true
            } else {
                //关闭空视图功能，视图会自动显示
                recyclerView.isStateViewEnabled = false
            }
        }, {
            // A network or parsing failure only shows its message. The list and the empty state
            // stay as they were.
            ToastUtil.showToast(this@PetListActivity, it.message)
        })
    }

    //删除宠物信息
    fun deleteCwInfo(position: Int) {
        val map = HashMap<String, Any?>()
        map["token"] = User.getInstance().token
        // The id is read before the request starts, so the server deletes the card that was at
        // this index when the delete was tapped.
        map["id"] = cardList[position].id
        rxLifeScope.launch({
            val deleteCwInfoSingle = RxHttp.postJson("/app/userCw/deleteCwInfo")
                .addAll(JSONObject(map).toString())
                .toClass<AllCwInfoBean>()
            val result = deleteCwInfoSingle.await()
            if (result.code == 1) {
                // The card is removed by index after the await. notifyItemRemoved then animates
                // just that one card out.
                cardList.removeAt(position)
                cardsAdapter!!.notifyItemRemoved(position)

                //设置空视图
                if (cardList.size == 0) {
                    //显示空数据视图，该示例效果为显示空视图
                    recyclerView.setStateView(R.layout.view_empty)
                    recyclerView.isStateViewEnabled = true
                } else {
                    //关闭空视图功能，视图会自动显示
                    recyclerView.isStateViewEnabled = false
                }

                ToastUtil.showToast(this@PetListActivity, "删除成功")
            } else {
                // On a non-success code the list is left unchanged and the server's message is
                // shown.
                ToastUtil.showToast(this@PetListActivity, result.message)
            }
        }, {
            ToastUtil.showToast(this@PetListActivity, it.message)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or other result codes change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // A new card is built from the returned extras. Int fields default to 0 and String
                // fields to null when an extra is missing.
                val dataBean = AllCwInfoBean.DataBean()
                dataBean.color = data!!.getStringExtra("color")
                dataBean.csrq = data.getStringExtra("csrq")
                dataBean.height = data.getIntExtra("height", 0)
                dataBean.id = data.getIntExtra("id", 0)
                dataBean.jy = data.getStringExtra("jy")
                dataBean.name = data.getStringExtra("name")
                dataBean.photo = data.getStringExtra("photo")
                dataBean.pzId = data.getIntExtra("pzId", 0)
                dataBean.pzName = data.getStringExtra("pzName")
                dataBean.sex = data.getStringExtra("sex")
                dataBean.typeId = data.getIntExtra("typeId", 0)
                dataBean.userId = data.getIntExtra("userId", 0)
                dataBean.ym = data.getStringExtra("ym")
                // The new card goes to the end of the list, and the whole list is redrawn.
                cardList.add(dataBean)
                cardsAdapter!!.notifyDataSetChanged()

                //设置空视图
                if (cardList.size == 0) {
                    //显示空数据视图，该示例效果为显示空视图
                    recyclerView.setStateView(R.layout.view_empty)
                    recyclerView.isStateViewEnabled = true
                } else {
                    //关闭空视图功能，视图会自动显示
                    recyclerView.isStateViewEnabled = false
                }
            } else if (requestCode == 2) {
                // Without a "position" extra this defaults to 0 and edits the first card.
                val position = data!!.getIntExtra("position", 0)
                val dataBean = cardList[position]
                dataBean.color = data.getStringExtra("color")
                dataBean.csrq = data.getStringExtra("csrq")
                dataBean.height = data.getIntExtra("height", 0)
                dataBean.id = data.getIntExtra("id", 0)
                dataBean.jy = data.getStringExtra("jy")
                dataBean.name = data.getStringExtra("name")
                dataBean.photo = data.getStringExtra("photo")
                dataBean.pzId = data.getIntExtra("pzId", 0)
                dataBean.pzName = data.getStringExtra("pzName")
                dataBean.sex = data.getStringExtra("sex")
                dataBean.typeId = data.getIntExtra("typeId", 0)
                dataBean.userId = data.getIntExtra("userId", 0)
                dataBean.ym = data.getStringExtra("ym")
                // dataBean is already the object stored at this index. Its fields were updated in
                // place above, so this assignment stores the same reference again.
                cardList[position] = dataBean
                cardsAdapter!!.notifyDataSetChanged()
            }
        }
    }
}
