/*
 * Backs a view pager with the caller's fragment list. Count, items and titles are all read from
 * that list at call time, so the list is held rather than copied, and a change to it needs
 * notifyDataSetChanged before the pager sees it.
 */
package com.ym.weltero.zmx.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment, in list order; a page's title is its fragment's toString().
 */
public class FragAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
        // With this behavior only the page on screen reaches RESUMED; neighbouring pages stop at
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws from List.get.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).toString();
    }
}
