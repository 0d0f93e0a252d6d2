/*
 * Shows a two-tab pager with the users being followed and the user's followers, under a header
 * pushed below the status bar. onCreate positions the header and wires the back button, then
 * setTabLayout builds the tabs and binds them to a ViewPager through CommPagerAdapter.
 */
package com.renvarix.blossom.ui.flower.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseActivity
import com.renvarix.blossom.ui.flower.fragment.LikeBackFragment
import com.renvarix.blossom.ui.flower.fragment.LikeListFragment
import com.renvarix.blossom.ui.personalhome.adapter.CommPagerAdapter
import com.renvarix.blossom.utils.SizeUtils

class LikeActivity : BaseActivity() {
    /**
     * Appended to only by setTabLayout; index 0 is the following list and index 1 the followers
     * list, matching titles.
     */
    val fragments = ArrayList<Fragment>()
    var pagerAdapter: CommPagerAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_like)
        // Push the header down by a third of the status bar height
        val offset = SizeUtils.getStatusBarHeight(this@LikeActivity)
        var margin = SizeUtils.dp2px(offset)
        // For example, 60 px becomes 60 - 60 / 3 * 2 = 20, which leaves a third.
        margin -= margin / 3 * 2
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        val backParams = ivBack.layoutParams as RelativeLayout.LayoutParams
        backParams.setMargins(0, margin, 0, 0)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val titleParams = tvTitle.layoutParams as RelativeLayout.LayoutParams
        titleParams.setMargins(0, margin + 10, 0, 0)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        setTabLayout()
    }

    private fun setTabLayout() {
        val titles = arrayOf("我关注的", "我的粉丝")
        fragments.add(LikeListFragment())
        fragments.add(LikeBackFragment())
        // One tab is added per title; the loop bound must change if a title or fragment is added.
        for (i in 0..1) {
            findViewById<XTabLayout>(R.id.tablayout).addTab(
                    findViewById<XTabLayout>(R.id.tablayout).newTab().setText(titles[i]))
        }
        // The displayed tab count is 2, the same as the number of pages.
        findViewById<XTabLayout>(R.id.tablayout).setxTabDisplayNum(2)
        pagerAdapter = CommPagerAdapter(supportFragmentManager, fragments, titles)
        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        findViewById<XTabLayout>(R.id.tablayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))
    }
}
