/*
 * Builds a two-tab history screen: a list of past trips and a list of upcoming bookings, paged in
 * a ViewPager with tab titles from the shared label strings. The profile JSON given to newInstance
 * is kept in a field and passed into the past-trips tab's arguments. onCreateView keeps the first
 * inflated view and returns it on later calls, so the pager, adapter and child fragments are built
 * only once per fragment instance.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.adapter.files.TabPagerAdapter2;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.common.config.LabelStrings;
import com.torrovik.user.R;
import com.ui.MaterialTabs;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportFragment;

public class HistoryContentFragment extends SupportFragment {
    private View rootView;
    CharSequence[] tabTitles;
    String userProfileJson;
    public GeneralFunctions utils;
    String appType = "Ride";

    /**
     * The profile JSON is stored on the instance rather than in arguments, and is read later in
     * onCreateView and onResume.
     */
    public static HistoryContentFragment newInstance(String userProfileJson) {
        HistoryContentFragment fragment = new HistoryContentFragment();
        fragment.userProfileJson = userProfileJson;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view skips rebuilding the adapter and creating new child fragments
        // when the view is requested again.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_history_content, container, false);
        utils = new GeneralFunctions(getContext());
        ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.appLogin_view_pager);
        MaterialTabs tabs = (MaterialTabs) rootView.findViewById(R.id.material_tabs);

        appType = utils.getJsonValue("APP_TYPE", userProfileJson);

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // Titles pair with fragments by index, so this order must match the add order below: index
        // 0 is past, index 1 is upcoming.
        tabTitles = new CharSequence[]{LabelStrings.getInstance().past, LabelStrings.getInstance().upcoming};
        tabs.setVisibility(View.VISIBLE);

        fragmentList.add(createHistoryFragment("getRideHistory"));
        fragmentList.add(createBookingFragment("checkBookings"));


        TabPagerAdapter2 adapter = new TabPagerAdapter2(getFragmentManager(), tabTitles, fragmentList);
        mViewPager.setAdapter(adapter);

        // The tabs are bound only after the pager has its adapter.
        tabs.setViewPager(mViewPager);

        return rootView;
    }

    @Override
    public void onResume() {
        appType = utils.getJsonValue("APP_TYPE", userProfileJson);
        super.onResume();
    }

    public HistoryFragment createHistoryFragment(String historyType) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle bn = new Bundle();
        // HistoryFragment reads "UserProfileJson" from its arguments in onCreateView, so this key
        // must be present before that fragment is shown.
        bn.putString("HISTORY_TYPE", "getRideHistory");
        bn.putString("UserProfileJson", userProfileJson);
        fragment.setArguments(bn);

        return fragment;
    }

    public BookingFragment createBookingFragment(String historyType) {
        BookingFragment fragment = new BookingFragment();
        Bundle bn = new Bundle();
        // The booking tab receives only its type string and no profile JSON.
        bn.putString("BOOKING_TYPE", historyType);
        fragment.setArguments(bn);

        return fragment;
    }
}
