/*
 * Shows promotions in tabs. setupViews builds a PromoPagerAdapter from the profile JSON in the
 * launching intent, sets it on a ViewPager and links the TabLayout to that pager. onCreate sets
 * the layout before setupViews looks up the views, and showTitle runs last because titleText is
 * only assigned inside setupViews.
 */
package com.gv.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.android.material.tabs.TabLayout;

import adapter.PromoPagerAdapter;

public class KhuyenMaiActivity extends AppCompatActivity {
    public GeneralFunctions generalFunc;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView titleText;
    private ImageView backButton;
    String userProfileJson = "";

    private void setupViews() {
        generalFunc = new GeneralFunctions(this);
        titleText = (TextView)findViewById(R.id.titleTxt);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        backButton = (ImageView)findViewById(R.id.backImgView);

        backButton.setOnClickListener(this::onBackClicked);

        FragmentManager fManager=getSupportFragmentManager();
        userProfileJson = getIntent().getStringExtra("UserProfileJson");
        // getStringExtra gives null when the extra is missing, and that null reaches the adapter
        // unchanged.
        PromoPagerAdapter adapter = new PromoPagerAdapter(fManager, userProfileJson);

        viewPager.setAdapter(adapter);
        // Links the tabs to the pager so that selecting a tab changes the page and swiping a page
        // changes the selected tab.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setTabsFromPagerAdapter(adapter);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void showTitle(){
        // The title is a fixed literal and is not looked up through generalFunc.
        titleText.setText("Ưu đãi");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khuyenmai);
        setupViews();
        showTitle();
    }
}
