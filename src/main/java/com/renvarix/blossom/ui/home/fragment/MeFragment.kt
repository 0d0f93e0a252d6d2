/*
 * Builds the account tab of the home screen: it shows either a login prompt or the signed-in
 * user's avatar, nickname and signature, and it sends taps on to the account-related screens. Most
 * entries check UserUtil.isLogin() before launching and call showLoginTip() otherwise. initView()
 * reads the shared User instance and runs whenever the fragment becomes visible, so edits made in
 * other screens show on return. Logout clears that User, several saved preferences and the view,
 * then hands over to the host HomeActivity. The members screen returns an id that is forwarded to
 * the host through CallBackListener.
 */
package com.renvarix.blossom.ui.home.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.wanglu.photoviewerlibrary.PhotoViewer
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseFragment
import com.renvarix.blossom.bean.User
import com.renvarix.blossom.ui.cardticketcenter.activity.CardTicketCenterActivity
import com.renvarix.blossom.ui.flower.activity.FlowerListActivity
import com.renvarix.blossom.ui.home.activity.HomeActivity
import com.renvarix.blossom.ui.insurance.activity.InsuranceListActivity
import com.renvarix.blossom.ui.login.activity.LoginActivity
import com.renvarix.blossom.ui.members.activity.MembersActivity
import com.renvarix.blossom.ui.orderlist.activity.OrderListActivity
import com.renvarix.blossom.ui.petlist.activity.PetListActivity
import com.renvarix.blossom.ui.settting.activity.SettingActivity
import com.renvarix.blossom.ui.userinfo.activity.UserInfoActivity
import com.renvarix.blossom.utils.HtmlUtils
import com.renvarix.blossom.utils.SharedPreferencesUtil
import com.renvarix.blossom.utils.UserUtil
import com.renvarix.blossom.view.AlertDialog
import kotlinx.android.synthetic.main.fragment_me.*

class MeFragment : BaseFragment() {
    // Set from the host activity in onViewCreated; onActivityResult uses it to pass the members
    // screen's result on to the host.
    var callBackListener: CallBackListener? = null

    // Implemented by the host activity, which receives the id returned from MembersActivity.
    interface CallBackListener {
        fun setCallBack(id: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the host activity to implement CallBackListener, or else to be null;
        // any other activity type throws ClassCastException here.
        callBackListener = activity as CallBackListener?
        tv_login.setOnClickListener { startActivity(Intent(context, LoginActivity::class.java)) }
        // Members is the only screen started for a result; request code 1 must match the branch in
        // onActivityResult.
        iv_members.setOnClickListener {
            if (UserUtil.isLogin()) {
                startActivityForResult(Intent(context, MembersActivity::class.java), 1)
            } else {
                showLoginTip()
            }
        }
        iv_voucher.setOnClickListener {
            if (UserUtil.isLogin()) {
                startActivity(Intent(context, CardTicketCenterActivity::class.java))
            } else {
                showLoginTip()
            }
        }
        ll_userset.setOnClickListener {
            if (UserUtil.isLogin()) {
                startActivity(Intent(context, UserInfoActivity::class.java))
            } else {
                showLoginTip()
            }
        }
        iv_flower_list.setOnClickListener {
            if (UserUtil.isLogin()) {
                startActivity(Intent(context, FlowerListActivity::class.java))
            } else {
                showLoginTip()
            }
        }
        iv_insurance_list.setOnClickListener {
            if (UserUtil.isLogin()) {
                startActivity(Intent(context, InsuranceListActivity::class.java))
            } else {
                showLoginTip()
            }
        }
        iv_pet_list.setOnClickListener {
            if (UserUtil.isLogin()) {
                startActivity(Intent(context, PetListActivity::class.java))
            } else {
                showLoginTip()
            }
        }
        // Settings opens without the login check, unlike the other entries.
        iv_setting.setOnClickListener {
            startActivity(Intent(context, SettingActivity::class.java))
        }
        // Each order entry opens the same OrderListActivity and selects the tab through the
        // "queryOrderType" extra; the six values used here are kTypeAll, kTypeWaitPay,
        // kTypeWaitSendGoods, kTypeWaitReciveGoods, kTypeWaitComment and kTypeBack.
        tv_all_order.setOnClickListener {
            if (UserUtil.isLogin()) {
                startActivity(Intent(context, OrderListActivity::class.java).putExtra("queryOrderType", "kTypeAll"))
            } else {
                showLoginTip()
            }
        }
        ll_obligation.setOnClickListener {
            if (UserUtil.isLogin()) {
                startActivity(Intent(context, OrderListActivity::class.java).putExtra("queryOrderType", "kTypeWaitPay"))
            } else {
                showLoginTip()
            }
        }
        ll_delivery.setOnClickListener {
            if (UserUtil.isLogin()) {
                startActivity(Intent(context, OrderListActivity::class.java).putExtra("queryOrderType", "kTypeWaitSendGoods"))
            } else {
                showLoginTip()
            }
        }
        ll_confirm.setOnClickListener {
            if (UserUtil.isLogin()) {
                startActivity(Intent(context, OrderListActivity::class.java).putExtra("queryOrderType", "kTypeWaitReciveGoods"))
            } else {
                showLoginTip()
            }
        }
        ll_evaluation.setOnClickListener {
            if (UserUtil.isLogin()) {
                startActivity(Intent(context, OrderListActivity::class.java).putExtra("queryOrderType", "kTypeWaitComment"))
            } else {
                showLoginTip()
            }
        }
        ll_refund.setOnClickListener {
            if (UserUtil.isLogin()) {
                startActivity(Intent(context, OrderListActivity::class.java).putExtra("queryOrderType", "kTypeBack"))
            } else {
                showLoginTip()
            }
        }
        // When the user is not logged in, the tap does nothing; no login tip is shown here.
        tv_loginout.setOnClickListener {
            if (UserUtil.isLogin()) {
                AlertDialog(context).builder().setGone().setTitle("提示")
                        .setMsg("主人，您要走了吗？").setTextColor()
                        .setPositiveButton("确定") { v ->
                            //清空本地用户信息
                            val user = User.getInstance()
                            // Resets the shared User fields in place, so that later initView()
                            // calls and other readers of User.getInstance() see a logged-out
                            // state.
                            user.activeDegree = 0
                            user.eid = ""
                            user.headPic = ""
                            user.nickName = ""
                            user.sex = 0
                            user.telephone = ""
                            user.token = ""
                            //清空缓存中用户token信息
                            SharedPreferencesUtil.putString(context, "token", "")
                            // Besides the token, cached flower, buy and issue data and the
                            // flowerTime counter are reset, so the next user does not see them.
                            SharedPreferencesUtil.putString(context, "flowerNowData", "")
                            SharedPreferencesUtil.putInt(context, "flowerTime", 0)
                            SharedPreferencesUtil.putString(context, "buyNowData", "")
                            SharedPreferencesUtil.putString(context, "issueNowData", "")
                            // Redraws before HomeActivity.doLogout(). The cast requires the host
                            // to be a HomeActivity.
                            initView()
                            (activity as HomeActivity).doLogout()
                        }
                        .setNegativeButton("取消", null).show()
            }
        }
    }

    // Hidden fragments skip onResume refreshes, so showing the tab again through hide/show must
    // redraw the profile.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            initView()
        }
    }

    // Only redraws while visible; a fragment hidden behind another tab gets its refresh from
    // onHiddenChanged instead.
    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            initView()
        }
    }

    // Switches between the logged-in block (ll_information) and the login prompt, and sets
    // iv_icon's image and click behaviour to match.
    private fun initView() {
        // Every avatar load, whether a remote image or a local mipmap, is cropped to a circle.
        val options = RequestOptions.circleCropTransform()
        val isLogin = UserUtil.isLogin()
        if (isLogin) {
            tv_login.visibility = View.GONE
            ll_information.visibility = View.VISIBLE
            // An empty or null headPic falls back to the default head icon, and no click listener
            // is set in that branch.
            if (!User.getInstance().headPic.isNullOrEmpty()) {
                if (User.getInstance().headPic.startsWith("https://")) {
                    Glide.with(requireContext()).load(User.getInstance().headPic).apply(options).into(iv_icon)
                    // Tapping the avatar opens a full-screen viewer from iv_icon; the viewer loads
                    // the image through Glide in the show callback. The URL is read again at tap
                    // time, not captured at draw time.
                    iv_icon.setOnClickListener {
                        val url = User.getInstance().headPic
                        PhotoViewer.setClickSingleImg(url, iv_icon).setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                            override fun show(iv: ImageView, url: String) {
                                Glide.with(iv.context).load(url).into(iv)
                            }
                        }).start(this)
                    }
                } else {
                    // relative path: prefix with the image server address
                    Glide.with(requireContext()).load("https://images.example/" + User.getInstance().headPic).apply(options).into(iv_icon)
                    // Builds the same prefixed URL as the load above, so the viewer shows the same
                    // image as the thumbnail.
                    iv_icon.setOnClickListener {
                        val url = "https://images.example/" + User.getInstance().headPic
                        PhotoViewer.setClickSingleImg(url, iv_icon).setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                            override fun show(iv: ImageView, url: String) {
                                Glide.with(iv.context).load(url).into(iv)
                            }
                        }).start(this)
                    }
                }
            } else {
                // Default head icon for a logged-in user with no avatar.
                Glide.with(requireContext()).load(R.mipmap.icon_head).apply(options).into(iv_icon)
            }
            if (!User.getInstance().nickName.isNullOrEmpty()) {
                // The nickname, and the signature below, go through HtmlUtils.replace and then
                // Html.fromHtml, so they are shown as styled HTML text rather than raw text. When
                // a value is empty, the view keeps whatever text it already had.
                tv_name.text = Html.fromHtml(HtmlUtils.replace(User.getInstance().nickName))
            }
            if (!User.getInstance().signature.isNullOrEmpty()) {
                tv_content.text = Html.fromHtml(HtmlUtils.replace(User.getInstance().signature))
            }
        } else {
            // Logged-out state: the profile block is hidden, and the logo replaces the avatar.
            ll_information.visibility = View.GONE
            tv_login.visibility = View.VISIBLE
            Glide.with(requireContext()).load(R.mipmap.icon_logo).apply(options).into(iv_icon)
            // Replaces any viewer listener left over from a logged-in draw, so tapping the logo
            // does nothing.
            iv_icon.setOnClickListener { }
        }
    }

    // Only successful results are handled; a cancelled members screen forwards nothing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    // The returned "id" extra defaults to 0 when it is absent and is passed to the
                    // host, if a listener was set.
                    val id: Int = data!!.getIntExtra("id", 0)
                    callBackListener?.setCallBack(id)
                }
            }
        }
    }
}
