/*
 * Shows orders as six tabbed ViewPager pages, each an OrderListFragment for one order-type key.
 * onCreate adds tab titles and keys in the same order, so position i of the tab bar, the pager and
 * fragments all share one key. The queryOrderType extra picks the starting tab. Tab selection and
 * onResume both reset the shown fragment to page 1 and call queryOrder(false).
 */
package com.renvarix.blossom.ui.orderlist.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.ui.orderlist.adapter.TabFragmentPagerAdapter
import com.renvarix.blossom.ui.orderlist.fragment.OrderListFragment
import kotlinx.android.synthetic.main.activity_orderlist.*

class OrderListActivity : BaseActivity(){

    // This is the order-type key from the launching Intent. If the extra was absent it holds the
    // text "null", since toString on a null String returns that.
    var queryOrderType= ""

    // These are the order-type keys indexed like the tab titles. fragments holds the matching
    // fragment at the same index.
    var tabs: MutableList<String> = ArrayList()
    var fragments: MutableList<OrderListFragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_orderlist)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#EDEFEF")
        }

        queryOrderType = intent.getStringExtra("queryOrderType").toString()

        tabLayout_order.addTab("全部")
        tabLayout_order.addTab("待付款")
        tabLayout_order.addTab("待发货")
        tabLayout_order.addTab("待确认")
        tabLayout_order.addTab("待评价")
        tabLayout_order.addTab("退款/售后")

        tabs.add("kTypeAll")
        tabs.add("kTypeWaitPay")
        tabs.add("kTypeWaitSendGoods")
        tabs.add("kTypeWaitReciveGoods")
        tabs.add("kTypeWaitComment")
        tabs.add("kTypeBack")

        // index always equals the loop position, so fragment i is built for tabs[i]. For example,
        // index 2 gives kTypeWaitSendGoods.
        var index = 0
        for (title in tabs) {
            fragments.add(OrderListFragment.getInstance(tabs[index]))
            index ++
        }

        tabLayout_order.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Switching to a tab restarts its fragment at page 1 and reloads it, instead of
                // continuing from the page it was left on.
                fragments[tab.position].page=1
                fragments[tab.position].queryOrder(false)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        iv_back.setOnClickListener{
            finish()
        }

        val adapter = TabFragmentPagerAdapter(supportFragmentManager, fragments)

        viewpager.adapter = adapter
        // A limit of 6 covers the at most five neighbours of any page, so all six fragments stay
        // created while swiping.
        viewpager.offscreenPageLimit = 6
        viewpager.addOnPageChangeListener(
                TabLayout.TabLayoutOnPageChangeListener(
                        tabLayout_order!!.tabLayout
                )
        )
        tabLayout_order!!.setupWithViewPager(viewpager)
        // Maps the key to its index in tabs and selects both that tab and that page. Any other
        // value, including "null", leaves the default first tab.
        when (queryOrderType) {
            "kTypeWaitComment" -> {
                val tab = tabLayout_order.tabLayout.getTabAt(4) ?: throw NullPointerException()
                tab.select()
                viewpager.currentItem = 4
            }
            "kTypeAll" -> {
                val tab = tabLayout_order.tabLayout.getTabAt(0) ?: throw NullPointerException()
                tab.select()
                viewpager.currentItem = 0

            }
            "kTypeBack" -> {
                val tab = tabLayout_order.tabLayout.getTabAt(5) ?: throw NullPointerException()
                tab.select()
                viewpager.currentItem = 5
            }
            "kTypeWaitSendGoods" -> {
                val tab = tabLayout_order.tabLayout.getTabAt(2) ?: throw NullPointerException()
                tab.select()
                viewpager.currentItem = 2
            }
            "kTypeWaitReciveGoods" -> {
                val tab = tabLayout_order.tabLayout.getTabAt(3) ?: throw NullPointerException()
                tab.select()
                viewpager.currentItem = 3
            }
            "kTypeWaitPay" -> {
                val tab = tabLayout_order.tabLayout.getTabAt(1) ?: throw NullPointerException()
                tab.select()
                viewpager.currentItem = 1
            }
        }
    }


    override fun onResume() {
        super.onResume()

        // This also runs right after onCreate, so every time the screen appears the selected tab's
        // list is reloaded from page 1.
        fragments[tabLayout_order.tabLayout.selectedTabPosition].page = 1
        fragments[tabLayout_order.tabLayout.selectedTabPosition].queryOrder(false)
    }
}
