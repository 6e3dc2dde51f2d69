/*
 * Supplies a pager with one fragment and one title per tab, taken by position from a title array
 * and a fragment list that run in parallel.
 */
package com.adapter.files;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class TabPagerAdapter2 extends androidx.fragment.app.FragmentStatePagerAdapter {

    CharSequence[] titles;
    ArrayList<Fragment> fragments;

    public TabPagerAdapter2(androidx.fragment.app.FragmentManager fm, CharSequence[] titles, ArrayList<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // The count comes only from the titles, so the fragment list needs at least as many
        // entries.
        return titles.length;
    }

}
