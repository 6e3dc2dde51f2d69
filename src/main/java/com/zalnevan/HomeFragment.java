/*
 * Builds the passenger home screen: a grid of service buttons, wallet and promotion shortcuts, a
 * points balance read from the user profile JSON, an invite-friends card, and two horizontal
 * banner rows filled from the server. The profile JSON enters through newInstance and the fragment
 * arguments, and is then passed to both adapters and into the extras of most activities launched
 * from here. loadBanners fetches banners on an IO thread, splits them into two rows off the main
 * thread, and hands the result to the main thread, where both lists are cleared and refilled. The
 * same call runs once when the view is created and again on every swipe-to-refresh. Clicks on the
 * service buttons and shortcut layouts all go through the single onClick switch.
 */
package com.zalnevan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.App;
import com.adapter.files.SuggestionAdapter;
import com.common.AppConstants;
import com.zenvitor.files.ActivityLauncher;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.DeliveryActivity;
import com.torrovik.user.InviteFriendsActivity;
import com.torrovik.user.KhuyenMaiActivity;
import com.torrovik.user.MainActivity;
import com.torrovik.user.MuaVeMayBayActivity;
import com.torrovik.user.MyWalletActivity;
import com.torrovik.user.PromoHistoryActivity;
import com.torrovik.user.R;
import com.torrovik.user.ThuexeActivity;
import com.model.response.SuggestionData;
import com.ui.widgets.ButtonIcon;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every service button and shortcut layout registered in
 * onCreateView; the invite button and the point holder use their own anonymous listeners instead.
 */
public class HomeFragment extends BaseSupportFragment implements View.OnClickListener {

    /**
     * Holds the inflated layout after the first onCreateView; while it is set, later calls return
     * it unchanged instead of inflating and wiring a new view.
     */
    private View rootView;

    LinearLayout accountLayout;
    LinearLayout promoLayout;

    LinearLayout viettelPayLayout;
    LinearLayout momoLayout;

    LinearLayout gocar2Layout;

    SwipeRefreshLayout swipeRefresh;

    ButtonIcon bikeButton;
    ButtonIcon carButton;
    ButtonIcon taxiButton;
    ButtonIcon electricCarButton;
    ButtonIcon reserveCarButton;
    ButtonIcon rentCarButton;
    ButtonIcon ticketButton;
    ButtonIcon truckButton;
    ButtonIcon deliveryButton;
    ButtonIcon airplaneButton;

    /**
     * Raw user profile JSON string; it is read for the promotion wallet balance and passed on
     * unchanged to the adapters and to launched activities.
     */
    String userProfileJson = "";

    TextView pointsText;

    RecyclerView suggestionsRecycler;
    RecyclerView suggestionsRecycler2;
    ProgressBar loadingProgress;
    TextView noSuggestionText;

    /**
     * Backing list handed to suggestionsAdapter; handleSuggestions clears and refills this same
     * instance, so it must not be reassigned after the adapter is created.
     */
    List<SuggestionData> suggestions;
    SuggestionAdapter suggestionsAdapter;

    /**
     * Backing list for the second banner row, tied to suggestionsAdapter2 in the same way as the
     * first row's list.
     */
    List<SuggestionData> suggestions2;
    SuggestionAdapter suggestionsAdapter2;

    /**
     * Created in onCreateView and used both for the points label and inside the parsing step of
     * loadBanners, which runs off the main thread.
     */
    public GeneralFunctions generalFunc3;

    LinearLayout pointHolder;

    AppCompatButton inviteButton;
    TextView inviteDescText;

    /**
     * Sets the field and also stores the value in the arguments, so a fragment the system
     * re-creates reads it back in onCreateView.
     */
    public static HomeFragment newInstance(String userProfileJson) {
        HomeFragment f = new HomeFragment();
        f.userProfileJson = userProfileJson;
        Bundle args = new Bundle();
        args.putString("UserProfileJson", userProfileJson);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }

        if (getArguments() != null) {
            // The current field value is the fallback, so if the key is missing, whatever
            // newInstance set is kept.
            userProfileJson = getArguments().getString("UserProfileJson", userProfileJson);
        }

        rootView = inflater.inflate(R.layout.fragment_content, container, false);

        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefresh);

        bikeButton = (ButtonIcon)rootView.findViewById(R.id.button_bike);
        carButton = (ButtonIcon)rootView.findViewById(R.id.button_car);
        taxiButton = (ButtonIcon)rootView.findViewById(R.id.button_taxi);
        electricCarButton = (ButtonIcon)rootView.findViewById(R.id.button_electric_car);
        reserveCarButton = (ButtonIcon)rootView.findViewById(R.id.button_reserve_car);
        rentCarButton = (ButtonIcon)rootView.findViewById(R.id.button_rent_car);
        ticketButton = (ButtonIcon)rootView.findViewById(R.id.button_ticket);
        truckButton = (ButtonIcon)rootView.findViewById(R.id.button_truck);
        deliveryButton = (ButtonIcon)rootView.findViewById(R.id.button_delivery);
        airplaneButton = (ButtonIcon)rootView.findViewById(R.id.button_airplane);

        accountLayout = (LinearLayout)rootView.findViewById(R.id.ll_taikhoan);
        promoLayout = (LinearLayout)rootView.findViewById(R.id.ll_uudai);

        viettelPayLayout = (LinearLayout)rootView.findViewById(R.id.ll_viettelpay);
        momoLayout = (LinearLayout)rootView.findViewById(R.id.ll_momo);

        gocar2Layout = (LinearLayout)rootView.findViewById(R.id.rl_gocar2);

        pointsText = (TextView)rootView.findViewById(R.id.tv_points);

        suggestionsRecycler = (RecyclerView)rootView.findViewById(R.id.rvSuggestions);
        suggestionsRecycler2 = (RecyclerView)rootView.findViewById(R.id.rvSuggestions2);
        loadingProgress = (ProgressBar)rootView.findViewById(R.id.loadingSuggestion);
        noSuggestionText = (TextView)rootView.findViewById(R.id.noSuggestion);

        pointHolder = (LinearLayout)rootView.findViewById(R.id.pointHolder);

        inviteButton = (AppCompatButton)rootView.findViewById(R.id.btnInvite);
        inviteDescText = (TextView)rootView.findViewById(R.id.txtInviteDesc);

        suggestions = new ArrayList<>();
        // The adapter receives userProfileJson as it stands at this point, after the arguments
        // have been read.
        suggestionsAdapter = new SuggestionAdapter(getActivity(), generalFunc, userProfileJson, suggestions);

        // Each row gets its own layout manager, because a LinearLayoutManager can be attached to
        // only one RecyclerView at a time.
        LinearLayoutManager horizontalLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        suggestionsRecycler.setLayoutManager(horizontalLayoutManager1);
        suggestionsRecycler.setAdapter(suggestionsAdapter);

        suggestions2 = new ArrayList<>();
        suggestionsAdapter2 = new SuggestionAdapter(getActivity(), generalFunc, userProfileJson, suggestions2);

        LinearLayoutManager horizontalLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        suggestionsRecycler2.setLayoutManager(horizontalLayoutManager2);
        suggestionsRecycler2.setAdapter(suggestionsAdapter2);

        bikeButton.setOnClickListener(this);
        carButton.setOnClickListener(this);
        reserveCarButton.setOnClickListener(this);
        taxiButton.setOnClickListener(this);
        electricCarButton.setOnClickListener(this);
        rentCarButton.setOnClickListener(this);
        ticketButton.setOnClickListener(this);
        truckButton.setOnClickListener(this);
        deliveryButton.setOnClickListener(this);
        airplaneButton.setOnClickListener(this);

        accountLayout.setOnClickListener(this);
        promoLayout.setOnClickListener(this);
        viettelPayLayout.setOnClickListener(this);
        momoLayout.setOnClickListener(this);

        gocar2Layout.setOnClickListener(this);

        // Must be assigned before loadBanners runs below, because the map step of that call reads
        // generalFunc3 to pull out the data array and its objects.
        this.generalFunc3 = new GeneralFunctions(getActivity());
        // The balance comes from the user_available_fPromotion_wallet key of the profile JSON and
        // is shown through formatAmount.
        pointsText.setText(generalFunc3.formatAmount(GeneralFunctions.getJsonValue(
                "user_available_fPromotion_wallet", userProfileJson)));

        inviteDescText.setText(generalFunc3.getLabel("", "LBL_INVITE_FRIEND_SHARE_TXT"));
        inviteButton.setText(generalFunc3.getLabel("", "LBL_INVITE_FRIEND_TXT"));

        // Passes the profile under the UserProfileJson key through ActivityLauncher, the same key
        // and launcher that the promotion and wallet shortcuts use in onClick.
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bn = new Bundle();
                bn.putString("UserProfileJson", userProfileJson);
                new ActivityLauncher(getContext()).startAct(InviteFriendsActivity.class, bn);
            }
        });

        // First load on view creation; only the observer hides the progress bar, so it stays
        // visible until this request either delivers a result or fails.
        loadBanners();

        // Each pull adds a further subscription to disposables; the refresh spinner is stopped in
        // both onNext and onError.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBanners();
            }
        });

        // Show lịch sử nhận/sử dụng điểm
        pointHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Uses the USER_PROFILE_JSON extra key, unlike the invite and wallet screens,
                // which are given UserProfileJson.
                Intent i = new Intent(getContext(), PromoHistoryActivity.class);
                i.putExtra("USER_PROFILE_JSON", userProfileJson);
                startActivity(i);
            }
        });

        return rootView;
    }

    /**
     * Publishes the banners as a map with keys "1" and "2". The request runs on the IO scheduler,
     * parsing runs on the computation scheduler, and view updates run on the main thread, so the
     * map function must not touch views. The observer returned by subscribeWith is added to the
     * inherited disposables.
     */
    private void loadBanners() {
        disposables.add(
            apiService.getBanners()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.computation())
            .map(new Function<String, HashMap<String, List<SuggestionData>>>() {
                @Override
                public HashMap<String, List<SuggestionData>> apply(String s) {
                    HashMap<String, List<SuggestionData>> result = new HashMap<>();

                    List<SuggestionData> suggestionsFirstRow = new ArrayList<>();
                    List<SuggestionData> suggestionsSecondRow = new ArrayList<>();

                    // Parsing goes ahead only for a non-empty response whose status key passes
                    // checkDataAvail; otherwise both rows stay empty and the observer shows the
                    // empty state.
                    if(s != null && !s.equals("") && GeneralFunctions.checkDataAvail(AppConstants.RESPONSE_STATUS_KEY, s)) {
                        JSONArray jsonArray = generalFunc3.getJsonArray(AppConstants.RESPONSE_DATA_KEY, s);

                        if(jsonArray != null && jsonArray.length() > 0) {
                            for(int i = 0; i < jsonArray.length(); i++) {
                                // Each field is read by turning the object back into a string and
                                // passing it to getJsonValue.
                                JSONObject bannerObject = generalFunc3.getJsonObject(jsonArray, i);
                                SuggestionData suggestion = new SuggestionData();

                                suggestion.setVImage(GeneralFunctions.getJsonValue("vImage", bannerObject.toString()));
                                suggestion.setVTitle(GeneralFunctions.getJsonValue("vTitle", bannerObject.toString()));
                                suggestion.setTDescription(GeneralFunctions.getJsonValue("tDescription", bannerObject.toString()));
                                suggestion.setVUrl(GeneralFunctions.getJsonValue("vUrl", bannerObject.toString()));
                                suggestion.setVActionText(GeneralFunctions.getJsonValue("vActionText", bannerObject.toString()));

                                String row = GeneralFunctions.getJsonValue("vRow", bannerObject.toString());
                                // Only the exact string "2" goes to the second row; any other
                                // value, such as "1" or "3", lands in the first row.
                                if("2".equals(row)) {
                                    suggestionsSecondRow.add(suggestion);
                                } else {
                                    suggestionsFirstRow.add(suggestion);
                                }
                            }
                        }
                    }

                    // Both keys are always put, even when their lists are empty, so onNext
                    // receives a map that has both rows.
                    result.put("1", suggestionsFirstRow);
                    result.put("2", suggestionsSecondRow);

                    return result;
                }
            })
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeWith(new io.reactivex.observers.DisposableObserver<HashMap<String, List<SuggestionData>>>() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onNext(HashMap<String, List<SuggestionData>> suggestionsMap) {
                    handleSuggestions(suggestionsMap);
                }

                public void handleSuggestions(HashMap<String, List<SuggestionData>> suggestionsMap) {
                    // Runs on the main thread because of the observeOn above, so views can be
                    // changed here.
                    swipeRefresh.setRefreshing(false);
                    loadingProgress.setVisibility(View.GONE);

                    // Clearing and notifying first means banners from an earlier load never
                    // survive a refresh, whichever branch follows.
                    suggestions.clear();
                    suggestions2.clear();
                    suggestionsAdapter.notifyDataSetChanged();
                    suggestionsAdapter2.notifyDataSetChanged();

                    // The empty state is chosen only when neither row has an item; for example,
                    // zero first-row banners and three second-row banners fill only the second
                    // row.
                    if(suggestionsMap == null ||
                        ((suggestionsMap.get("1") == null || suggestionsMap.get("1").size() == 0) &&
                        (suggestionsMap.get("2") == null || suggestionsMap.get("2").size() == 0))) {
                        showEmptyState();
                    } else {
                        // A row made visible here is never hidden again by a later non-empty
                        // result. An empty row keeps its visibility, and its adapter was already
                        // notified when its list was cleared.
                        if(suggestionsMap.get("1") != null && suggestionsMap.get("1").size() > 0) {
                            suggestions.addAll(suggestionsMap.get("1"));
                            suggestionsAdapter.notifyDataSetChanged();

                            suggestionsRecycler.setVisibility(View.VISIBLE);
                        }

                        if(suggestionsMap.get("2") != null && suggestionsMap.get("2").size() > 0) {
                            suggestions2.addAll(suggestionsMap.get("2"));
                            suggestionsAdapter2.notifyDataSetChanged();

                            suggestionsRecycler2.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The lists are not cleared on error; showEmptyState hides the recyclers, so
                    // earlier items stay in the adapters until the next successful load.
                    swipeRefresh.setRefreshing(false);
                    loadingProgress.setVisibility(View.GONE);

                    showEmptyState();
                }
            })
        );
    }

    /**
     * Hides both banner rows and shows the no-suggestion text; it is used both for an empty result
     * and for a failed request.
     */
    private void showEmptyState() {
        suggestionsRecycler.setVisibility(View.GONE);
        suggestionsRecycler2.setVisibility(View.GONE);
        noSuggestionText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Ride buttons first log an analytics event with an
        // empty parameter bundle, then open MainActivity with a cartype extra.
        switch (view.getId()) {
            case R.id.button_car: {
                Bundle bn = new Bundle();
                App.getInstance().getAnalytics().logEvent("passenger_request_car_pressed", bn);

                Intent carIntent = new Intent(getContext(), MainActivity.class);
                carIntent.putExtra("cartype", "gocar");
                startActivity(carIntent);
                break;
            }
            case R.id.button_bike: {
                Bundle bn = new Bundle();
                App.getInstance().getAnalytics().logEvent("passenger_request_bike_pressed", bn);

                Intent carIntent = new Intent(getContext(), MainActivity.class);
                carIntent.putExtra("cartype", "gobike");
                startActivity(carIntent);
                break;
            }
            case R.id.button_electric_car: {
                Bundle bn = new Bundle();
                App.getInstance().getAnalytics().logEvent("passenger_request_electric_car_pressed", bn);

                Intent carIntent = new Intent(getContext(), MainActivity.class);
                carIntent.putExtra("cartype", "goelectric");
                startActivity(carIntent);
                break;
            }
            case R.id.button_taxi: {
                Bundle bn = new Bundle();
                App.getInstance().getAnalytics().logEvent("passenger_request_taxi_pressed", bn);

                Intent carIntent = new Intent(getContext(), MainActivity.class);
                carIntent.putExtra("cartype", "gotaxi");
                startActivity(carIntent);
                break;
            }
            // Uses the same gocar type as the car button, plus the reserver flag set to true.
            case R.id.button_reserve_car: {
                Bundle bn = new Bundle();
                App.getInstance().getAnalytics().logEvent("passenger_request_pre_order_pressed", bn);

                Intent carIntent = new Intent(getActivity(), MainActivity.class);
                carIntent.putExtra("cartype", "gocar");
                carIntent.putExtra("reserver", true);
                startActivity(carIntent);
                break;
            }
            // Opens ThuexeActivity with no analytics event and no profile extra.
            case R.id.button_rent_car: {
                Intent carIntent = new Intent(getContext(), ThuexeActivity.class);
                startActivity(carIntent);
                break;
            }
            // Truck requests also set reserver to true, like the reserve button.
            case R.id.button_truck: {
                Bundle bn = new Bundle();
                App.getInstance().getAnalytics().logEvent("passenger_request_truck_pressed", bn);

                Intent carIntent = new Intent(getContext(), MainActivity.class);
                carIntent.putExtra("cartype", "gotruck");
                carIntent.putExtra("reserver", true);
                startActivity(carIntent);
                break;
            }
            // The ticket button is registered as clickable, but a click is consumed with no
            // action.
            case R.id.button_ticket: {
                break;
            }
            case R.id.ll_uudai: {
                Bundle bn = new Bundle();
                bn.putString("UserProfileJson", userProfileJson);
                new ActivityLauncher(getContext()).startAct(KhuyenMaiActivity.class, bn);
                break;
            }
            // The three layouts fall through to one case and open the same wallet screen with the
            // same bundle.
            case R.id.ll_taikhoan:
            case R.id.ll_momo:
            case R.id.ll_viettelpay: {
                Bundle bn = new Bundle();
                bn.putString("UserProfileJson", userProfileJson);
                new ActivityLauncher(getContext()).startAct(MyWalletActivity.class, bn);
                break;
            }
            // Also registered in onCreateView, and a click here likewise does nothing.
            case R.id.rl_gocar2: {
                break;
            }
            case R.id.button_airplane: {
                Intent carIntent = new Intent(getContext(), MuaVeMayBayActivity.class);
                // The extra key here is spelled userProfileJson, with a lowercase first letter; it
                // must match the key MuaVeMayBayActivity reads.
                carIntent.putExtra("userProfileJson", userProfileJson);
                startActivity(carIntent);
                break;
            }
            case R.id.button_delivery: {
                Bundle bn = new Bundle();
                App.getInstance().getAnalytics().logEvent("passenger_request_delivery_pressed", bn);

                Intent deliverIntent = new Intent(getContext(), DeliveryActivity.class);
                // Passes the profile under USER_PROFILE_JSON, the same key the point holder uses
                // for its history screen.
                deliverIntent.putExtra("USER_PROFILE_JSON", userProfileJson);
                startActivity(deliverIntent);
                break;
            }
        }
    }
}
