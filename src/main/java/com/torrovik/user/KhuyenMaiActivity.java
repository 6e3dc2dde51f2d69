/*
 * Shows a tabbed screen with a back button and a fixed title. Its pages come from a
 * TabPagerAdapter built from the support fragment manager and the profile JSON in the launching
 * intent. onCreate inflates the layout, builds the pager and tabs in initViews, and then sets the
 * title.
 */
package com.torrovik.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.adapter.files.TabPagerAdapter;
import com.zenvitor.files.GeneralFunctions;
import com.google.android.material.tabs.TabLayout;

public class KhuyenMaiActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    public GeneralFunctions localeHelper;
    private TextView titleText;
    private ImageView backImage;
    String userProfileJson = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khuyenmai);
        initViews();
        setTitleText();

    }

    private void initViews() {
        localeHelper = new GeneralFunctions(this);
        titleText = findViewById(R.id.titleTxt);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        backImage = findViewById(R.id.backImgView);
        // The lambda passes the click to onBackClicked, which ignores the view and performs the
        // normal back action.
        backImage.setOnClickListener(view -> this.onBackClicked(view));
        FragmentManager fragmentManager = getSupportFragmentManager();
        userProfileJson = this.getIntent().getStringExtra("UserProfileJson");
        // userProfileJson is passed to the adapter as read, so it is null when the intent has no
        // "UserProfileJson" extra.
        TabPagerAdapter adapter = new TabPagerAdapter(fragmentManager, userProfileJson);
        viewPager.setAdapter(adapter);
        // Links the tabs to the pager; the extra page-change listener then also keeps the selected
        // tab in step with swipes.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setTabsFromPagerAdapter(adapter);

    }
    private void onBackClicked(View view) {
        this.onBackPressed();
    }
    private void setTitleText(){
        // The title is a fixed literal rather than a localeHelper label, so it does not follow the
        // label lookup used by the other screens.
        titleText.setText("Ưu đãi");
    }
}
