/*
 * Shows the signed-in user's account screen: name, phone, photo, wallet and point balances, a VIP
 * badge, and a menu of account actions. onCreateView inflates the layout once and keeps it in
 * rootView. It fills the header through updateUserInfo and builds the menu through populateMenu,
 * and later calls reuse the cached view. The header reads the stored "User_Profile" JSON, not the
 * string passed to newInstance, and refreshes whenever a ProfileUpdatedEvent arrives on the main
 * thread while the fragment is registered with EventBus. Menu taps are routed by item id in
 * onItemClick and header taps by view id in ButtonClickListener; the rating entry uses the Play
 * in-app review flow with a dialog fallback.
 */
package com.zalnevan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.App;
import com.adapter.files.DrawerMenuAdapter;
import com.common.AppUtils;
import com.event.ProfileUpdatedEvent;
import com.zenvitor.files.ActivityLauncher;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.ContactUsActivity;
import com.torrovik.user.EmergencyContactActivity;
import com.torrovik.user.InviteFriendsActivity;
import com.torrovik.user.MyProfileActivity;
import com.torrovik.user.PromoHistoryActivity;
import com.torrovik.user.R;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.ui.SelectableRoundedImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountFragment extends BaseSupportFragment implements AdapterView.OnItemClickListener {

    Context context;
    /**
     * Set by newInstance, then overwritten by updateUserInfo with the stored profile, so the
     * extras sent to the wallet, profile and invite screens carry the stored copy.
     */
    public String userProfileJson;

    ListView menuListView;
    DrawerMenuAdapter menuAdapter;
    ArrayList<DrawerMenuAdapter.MenuItem2> menuItems;

    /**
     * A GeneralFunctions instance of this class's own, used for storage, formatting and logout; it
     * is separate from the generalFunc that the base class creates in onCreate, and the rating
     * fallback uses that base one.
     */
    GeneralFunctions generalFunc2;

    TextView userNameView, phoneView;

    SelectableRoundedImageView userImgView;
    RelativeLayout logoutArea, driverArea, vipCrownHolder;
    LinearLayout leftLinearArea, walletBalanceArea;

    public TextView walletBalanceTxt, promoWalletBalanceTxt, vipTitleView;

    private View rootView;

    /**
     * Never changed in this class, so openMyProfile always sends the string "false".
     */
    boolean isDriverAssigned = false;

    public static AccountFragment newInstance(String userProfileJson) {
        AccountFragment fragment = new AccountFragment();
        fragment.userProfileJson = userProfileJson;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is returned as is, without refreshing the header or
        // rebuilding the menu. EventBus is registered again because onDestroyView unregistered it.
        if (rootView != null) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_account, container, false);

        context = getContext();
        menuListView = (ListView) rootView.findViewById(R.id.menuListView);
        logoutArea = (RelativeLayout) rootView.findViewById(R.id.logoutarea);
        driverArea = (RelativeLayout) rootView.findViewById(R.id.trothanhtaixe);
        userNameView = (TextView) rootView.findViewById(R.id.userNameTxt);
        phoneView = (TextView) rootView.findViewById(R.id.tv_phone);
        userImgView = (SelectableRoundedImageView) rootView.findViewById(R.id.userImgView);
        promoWalletBalanceTxt = (TextView) rootView.findViewById(R.id.promoWalletbalncetxt);
        walletBalanceArea = (LinearLayout) rootView.findViewById(R.id.areaWalletbalnceHolder);
        vipCrownHolder = (RelativeLayout) rootView.findViewById(R.id.vipCrownHolder);
        vipTitleView = (TextView) rootView.findViewById(R.id.vipTitle);

        leftLinearArea = (LinearLayout) rootView.findViewById(R.id.left_linear);

        logoutArea.setOnClickListener(new AccountFragment.ButtonClickListener());

        driverArea.setOnClickListener(new AccountFragment.ButtonClickListener());

        walletBalanceArea.setOnClickListener(new AccountFragment.ButtonClickListener());


        // Both generalFunc2 and walletBalanceTxt must be set before updateUserInfo, which reads
        // the profile through generalFunc2 and writes walletBalanceTxt.
        generalFunc2 = new GeneralFunctions(getContext());
        walletBalanceTxt = (TextView) rootView.findViewById(R.id.walletbalncetxt);

        updateUserInfo();

        populateMenu();

        // The isRegistered check matters because EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so no events reach the views while they are
        // gone even if the fragment instance survives.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileUpdatedEvent(ProfileUpdatedEvent profileUpdatedEvent) {
        if (profileUpdatedEvent != null) {
            updateUserInfo();
        }
    }

    /**
     * Reloads the profile JSON from storage and rewrites the header views from its keys; any of
     * this class's handlers can call it once onCreateView has run.
     */
    public void updateUserInfo() {
        userProfileJson = generalFunc2.retrieveValue("User_Profile");
        userNameView.setText(GeneralFunctions.getJsonValue("vName", userProfileJson) + " " + GeneralFunctions.getJsonValue("vLastName", userProfileJson));
        phoneView.setText(generalFunc2.formatAmount(GeneralFunctions.getJsonValue("total_user_available_balance", userProfileJson)));
        walletBalanceTxt.setText(generalFunc2.formatAmount(GeneralFunctions.getJsonValue("user_available_fPromotion_wallet", userProfileJson)));
        // Shows the point total from "user_accumlate", formatted as an amount, with the " điểm"
        // suffix appended.
        promoWalletBalanceTxt.setText(generalFunc2.formatAmount(GeneralFunctions.getJsonValue("user_accumlate", userProfileJson)) + " điểm");
        // phoneView ends up showing vPhone, because this write replaces the balance written to the
        // same view above.
        phoneView.setText(GeneralFunctions.getJsonValue("vPhone", userProfileJson));
        generalFunc2.setUserImage(userImgView, userProfileJson, "vImgName");
        // Only the exact string "1" shows the crown and title; any other value or a missing key
        // leaves their visibility as it was.
        if("1".equals(GeneralFunctions.getJsonValue("vip", userProfileJson))){
            vipCrownHolder.setVisibility(View.VISIBLE);
            vipTitleView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * One listener class serves the wallet, logout and driver areas and dispatches on the clicked
     * view's id; other ids are ignored.
     */
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.areaWalletbalnceHolder:
                    Intent intent = new Intent(getContext(), PromoHistoryActivity.class);
                    intent.putExtra("USER_PROFILE_JSON", userProfileJson);
                    startActivity(intent);
                    break;
                case R.id.logoutarea:
                    App.getInstance().getAnalytics().logEvent("passenger_logout", new Bundle());
                    // Logout runs before restartApp, so the restarted app starts from a cleared
                    // session.
                    generalFunc2.logOutUser();
                    generalFunc2.restartApp();
                    break;
                case R.id.trothanhtaixe:
                    App.getInstance().getAnalytics().logEvent("passenger_open_driver_app_pressed", new Bundle());
                    // openURL reports whether the link could be opened; false triggers the web
                    // fallback.
                    boolean openMarket = new ActivityLauncher(context).openURL("market://details?id=com.example.driver");
                    // Fall back to the web store page when the market link can't be opened
                    if (openMarket == false) {
                        new ActivityLauncher(context).openURL("http://play.google.com/store/apps/details?id=com.example.driver");
                    }

                    break;
            }
        }
    }

    /**
     * Builds a fresh list and adapter on each call, sets this fragment as the click listener, then
     * adds six entries and notifies the adapter. Ids 3 and 4 are skipped, so ids differ from
     * positions: a tap at position 3 resolves to id 5 and opens the policy URL.
     */
    public void populateMenu() {
        menuItems = new ArrayList<>();
        menuAdapter = new DrawerMenuAdapter(menuItems, getContext());
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(this);
        menuItems.add(new DrawerMenuAdapter.MenuItem2(0, R.drawable.account, "Cá nhân"));
        menuItems.add(new DrawerMenuAdapter.MenuItem2(1, R.drawable.share, "Chuyến đi miễn phí"));
        menuItems.add(new DrawerMenuAdapter.MenuItem2(2, R.drawable.sos, "Khẩn cấp S.O.S"));
        menuItems.add(new DrawerMenuAdapter.MenuItem2(5, R.drawable.chinhsach, "Chính sách bảo mật"));
        menuItems.add(new DrawerMenuAdapter.MenuItem2(6, R.drawable.rating, "Đánh giá ứng dụng"));
        menuItems.add(new DrawerMenuAdapter.MenuItem2(7, R.drawable.hotro, "Hỗ trợ"));
        menuAdapter.notifyDataSetChanged();
    }

    public void openMyProfile() {
        Bundle bundle = new Bundle();
        bundle.putString("UserProfileJson", userProfileJson);
        bundle.putString("isDriverAssigned", isDriverAssigned + "");
        // Request code 127 tags the result that MyProfileActivity returns.
        new ActivityLauncher(getContext()).startActForResult(MyProfileActivity.class, bundle, 127);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the invite case passes this bundle on.
        Bundle bn = new Bundle();
        bn.putString("UserProfileJson", userProfileJson);

        // Dispatches on the item's id rather than its position; an id with no case does nothing.
        switch (menuItems.get(position).getId()) {
            case 0:
                openMyProfile();
                break;
            case 1:
                new ActivityLauncher(context).startAct(InviteFriendsActivity.class, bn);
                break;
            case 2:
                startActivity(new Intent(getActivity(), EmergencyContactActivity.class));
                break;
            case 5: {
                new ActivityLauncher(context).openURL(getString(R.string.url_web_policy));
                break;
            }
            case 6: {
                // The review manager needs a live activity, so the tap is dropped while the
                // fragment is detached.
                if (getActivity() == null) {
                    return;
                }
                ReviewManager manager = ReviewManagerFactory.create(getActivity());
                com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
                // The completion listener handles both success and an unsuccessful task.
                request.addOnCompleteListener(task -> handleReviewResult(manager, task));
                break;
            }
            case 7:
                startActivity(new Intent(getActivity(), ContactUsActivity.class));
                break;

        }
    }

    private void handleReviewResult(ReviewManager manager, com.google.android.play.core.tasks.Task<ReviewInfo> task) {
        // The review request completes asynchronously, so the activity is checked again before
        // anything is launched.
        if (getActivity() == null) {
            return;
        }
        // On success, the Play review flow starts with the returned ReviewInfo. On failure, the
        // app's own rating dialog appears instead, using the base class's disposables, apiService
        // and member id.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
            flow.addOnCompleteListener(task2 -> onReviewLaunched(task2));
        } else {
            AppUtils.showRatingDialog(getActivity(), disposables, apiService, generalFunc.getMemberId(), true);
        }
    }

    private static void onReviewLaunched(com.google.android.play.core.tasks.Task<Void> task) {
    }
}
