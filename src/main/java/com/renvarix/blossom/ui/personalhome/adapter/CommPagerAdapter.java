/*
 * Serves a fixed list of fragments as ViewPager pages, titled from a parallel array by the same
 * position. The adapter never removes pages, and every page is reported as changed, so a data-set
 * change rebuilds them.
 */
package com.renvarix.blossom.ui.personalhome.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class CommPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<? extends Fragment> items;
    private String[] mTitles;

    public CommPagerAdapter(FragmentManager fragmentManager, ArrayList<? extends Fragment> items, String[] titles) {
        super(fragmentManager);
        this.items = items;
        this.mTitles = titles;
    }

    @Override
    public int getCount() {
        return items.size() == 0 ? 0 : items.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Needs a title for each fragment position.
        return mTitles[position];
    }

    /**
     * Empty body skips the base class's fragment removal and state saving.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
