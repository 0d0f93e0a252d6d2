/*
 * Shows a two-tab pager with the works list and the favourites list under a header pushed below
 * the status bar. onCreate positions the header and wires the back button, then setTabLayout fills
 * the fragment list, adds one tab per title, and binds the tab bar to a ViewPager through
 * CommPagerAdapter.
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
import com.renvarix.blossom.ui.flower.fragment.FlowerListFragment
import com.renvarix.blossom.ui.flower.fragment.FocusListFragment
import com.renvarix.blossom.ui.personalhome.adapter.CommPagerAdapter
import com.renvarix.blossom.utils.SizeUtils

class FlowerListActivity : BaseActivity() {
    /**
     * Filled only by setTabLayout, in the same order as titles, so page i pairs with titles[i].
     */
    val fragments = ArrayList<Fragment>()
    var pagerAdapter: CommPagerAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flowerlist)
        // Push the header down by a third of the status bar height
        val offset = SizeUtils.getStatusBarHeight(this@FlowerListActivity)
        var margin = SizeUtils.dp2px(offset)
        // For example, 90 px becomes 90 - 90 / 3 * 2 = 30.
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
        val titles = arrayOf("作品", "收藏")
        fragments.add(FlowerListFragment())
        fragments.add(FocusListFragment())
        // The range 0..1 covers exactly the two titles and two fragments added above.
        for (i in 0..1) {
            findViewById<XTabLayout>(R.id.tablayout).addTab(
                    findViewById<XTabLayout>(R.id.tablayout).newTab().setText(titles[i]))
        }
        findViewById<XTabLayout>(R.id.tablayout).setxTabDisplayNum(2)
        // The adapter gets the fragment list and titles together, so both must keep the same
        // length and order.
        pagerAdapter = CommPagerAdapter(supportFragmentManager, fragments, titles)
        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        findViewById<XTabLayout>(R.id.tablayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))
    }
}
