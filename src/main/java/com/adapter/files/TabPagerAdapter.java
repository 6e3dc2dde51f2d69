/*
 * Supplies a two-tab pager: index 0 builds a KhuyenMaiFragment and index 1 an
 * InviteFriendsFragments. Both are created with the same argument string passed to the
 * constructor, and each tab has a fixed title.
 */
package com.adapter.files;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalnevan.InviteFriendsFragments;
import com.zalnevan.KhuyenMaiFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    String argument;

    public TabPagerAdapter(FragmentManager fm, String argument) {
        super(fm);
        this.argument = argument;
    }

    @Override
    public Fragment getItem(int index) {
        // Stays null for any index other than 0 or 1; getCount keeps the pager within that range.
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = KhuyenMaiFragment.newInstance(argument);
                break;
            case 1:
                fragment = InviteFriendsFragments.newInstance(argument);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {

        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Out-of-range positions get an empty title.
        String title = "";
        switch (position) {
            case 0:
                title = "Điểm tích lũy";
                break;
            case 1:
                title = "Mời bạn bè";
                break;
            default:
                break;
        }
        return title;
    }
}
