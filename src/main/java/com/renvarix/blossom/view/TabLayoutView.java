/*
 * Hosts a TabLayout that fills this frame, with fixed indicator and text colors, and exposes it
 * for tabs added by title. setupWithViewPager links pager and tabs by index in both directions, so
 * the tab count and order must match the pager's pages.
 */
package com.renvarix.blossom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * A TabLayout whose tabs are added by title. setupWithViewPager only links the pager and the tabs,
 * so the tabs added by title stay.
 */
public class TabLayoutView extends FrameLayout {
    private final TabLayout tabLayout;

    public TabLayoutView(Context context) {
        this(context, null);
    }

    public TabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabLayout = new TabLayout(context);
        tabLayout.setSelectedTabIndicatorColor(0xFFF76B65);
        tabLayout.setTabTextColors(0xFF404346, 0xFFF76B65);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void addTab(String title) {
        // Tabs appear in the order this is called, and that order is the index the pager link
        // uses.
        tabLayout.addTab(tabLayout.newTab().setText(title));
    }

    public void addOnTabSelectedListener(TabLayout.OnTabSelectedListener listener) {
        tabLayout.addOnTabSelectedListener(listener);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        // Pager swipes select the tab at the same position, and tab taps set the pager's current
        // item. Each call adds another pair of listeners.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }
}
