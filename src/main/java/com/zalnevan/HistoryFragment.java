/*
 * Shows the user's ride history as a paged list in a RecyclerView. loadTrips requests one page
 * from the API service and turns each trip's JSON into a string map on a computation thread. On
 * the main thread it then appends the rows, stores the next-page token and switches the empty,
 * progress and error views. A scroll listener asks for further pages while isLoading and
 * hasMorePages allow it. Swipe-to-refresh, the error view's retry and an OK result from the detail
 * screen all restart from the first page, and EventBus rating events mark the matching row as
 * rated.
 */
package com.zalnevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adapter.files.TripListAdapter;
import com.common.AppConstants;
import com.event.RatingSubmittedEvent;
import com.zenvitor.files.ActivityLauncher;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.common.config.LabelStrings;
import com.torrovik.user.HistoryDetailActivity;
import com.torrovik.user.R;
import com.model.response.PagingResponse;
import com.ui.ErrorView;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryFragment extends BaseFragment implements TripListAdapter.OnItemClickListener {


    View rootView;

    SwipeRefreshLayout swipeRefresh;
    ProgressBar loadingProgress;
    TextView noRidesText;
    RecyclerView recyclerView;
    GeneralFunctions generalFunction;

    ErrorView errorView;

    /**
     * Blocks overlapping load-more requests: set by the scroll listener and cleared when a
     * response or error arrives.
     */
    boolean isLoading = false;
    /**
     * Becomes true only when a response carries a next-page token other than "" or "0".
     */
    boolean hasMorePages = false;
    /**
     * The full-screen progress bar appears only on the first fresh load; later refreshes rely on
     * the swipe indicator.
     */
    boolean showProgress = true;

    /**
     * Token from the last response, sent only with load-more requests.
     */
    String nextPage = "";

    TripListAdapter buySellListAdapter;


    /**
     * Row data handed to the adapter; it is changed in place and followed by notify calls, never
     * replaced.
     */
    ArrayList<HashMap<String, String>> list_data;
    String userProfileJson = "";
    /**
     * Passed when launching the detail screen; onActivityResult does not compare against it.
     */
    int requestCode = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_booking, container, false);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.loading_my_bookings);
        noRidesText = (TextView) rootView.findViewById(R.id.noRidesTxt);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.myBookingsRecyclerView);

        errorView = ((ErrorView) rootView.findViewById(R.id.errorView));
        generalFunction = new GeneralFunctions(getContext());
        // Arguments must be set before the view is created, otherwise getArguments() is null and
        // this line throws.
        userProfileJson = getArguments().getString("UserProfileJson");

        list_data = new ArrayList<>();

        buySellListAdapter = new TripListAdapter(getHostContext(), list_data, generalFunction, false);
        recyclerView.setAdapter(buySellListAdapter);

        buySellListAdapter.setOnItemClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // The cast requires the list's layout manager to be a LinearLayoutManager.
                int visibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // Load the next page once the end of the list is reached
                if (visibleItemPosition + visibleItemCount == totalItemCount && !isLoading && hasMorePages) {
                    // Setting the flag before the request keeps further scroll callbacks from
                    // starting a second one; for example, first visible 15 plus 5 visible equals
                    // 20 total, which starts exactly one load.
                    isLoading = true;
                    buySellListAdapter.addFooterView();
                    loadTrips(true);
                } else if (!hasMorePages) {
                    // Once paging has ended, any scroll removes the footer row.
                    buySellListAdapter.removeFooterView();
                }
            }
        });

        // The first page is requested as soon as the view is built.
        loadTrips(false);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTrips(false);
            }
        });

        // The guard avoids registering twice when the view is recreated; unregistering in
        // onDestroyView means events arrive only while the view exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRatingSubmittedEvent(RatingSubmittedEvent event) {
        // Only the first row whose "iTripId" equals the event's trip id is updated; the method
        // returns right after that row.
        if (event != null && !TextUtils.isEmpty(event.getTripId())) {
            if (list_data != null && list_data.size() > 0) {
                for (int i = 0; i < list_data.size(); i++) {
                    if (event.getTripId().equals(list_data.get(i).get("iTripId"))) {
                        // The "IsRated" value stored here is passed on to the detail screen by
                        // onItemClick.
                        list_data.get(i).put("IsRated", "Yes");
                        buySellListAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }


    @Override
    public void onItemClick(View v, int position) {

        // The bounds checks ignore clicks on positions that are no longer valid, such as after the
        // list was cleared for a refresh.
        if (list_data != null && list_data.size() > 0 && position >= 0 && position < list_data.size() && list_data.get(position) != null) {

            Bundle bn = new Bundle();
            bn.putString("TripData", list_data.get(position).get("JSON"));
            if (list_data.get(position).containsKey("IsRated")) {
                bn.putString("IsRated", list_data.get(position).get("IsRated"));
            }
            bn.putString("UserProfileJson", userProfileJson);
            bn.putBoolean("IsHistory", true);
            bn.putString("RideType", list_data.get(position).get("eType"));

            // The result comes back through onActivityResult, which reloads the list on RESULT_OK.
            new ActivityLauncher(getHostContext()).startActForResult(HistoryDetailActivity.class, bn, requestCode);
        }
    }


    public void loadTrips(final boolean isLoadMore) {

        // Any new load hides a previous error view first.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }

        if (!isLoadMore && showProgress) {
            loadingProgress.setVisibility(View.VISIBLE);
            showProgress = false;
        }


        // A fresh load clears the token and empties the list before the request, so the list stays
        // blank until the reply arrives.
        if (!isLoadMore) {
            nextPage = "";
            list_data.clear();
            buySellListAdapter.notifyDataSetChanged();
        }

        // Load-more sends the stored token; a fresh load sends null to get the first page.
        Observable<String> deliverallRes = apiService.getRideHistory(generalFunction.getMemberId(), AppConstants.USER_TYPE, isLoadMore ? nextPage : null);

        // The network call runs on the io scheduler, parsing on computation and UI work on the
        // main thread; the subscription is kept in disposables.
        disposables.add((io.reactivex.disposables.Disposable) deliverallRes.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String response) {
                        PagingResponse pagingResponse = new PagingResponse();

                        // A null or empty response is marked failed; a non-empty response either
                        // carries data or a message.
                        if (response != null && !response.equals("")) {

                            ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();


                            if (generalFunction.checkDataAvail(AppConstants.ACTION_KEY, response)) {
                                pagingResponse.setIsDataAvailable(true);
                                // The token is copied as a raw string here; its meaning is decided
                                // on the main thread.
                                pagingResponse.setNextPage(generalFunction.getJsonValue("NextPage", response));
                                JSONArray obj_tripList = generalFunction.getJsonArray(AppConstants.MESSAGE_KEY, response);

                                if (obj_tripList != null && obj_tripList.length() > 0) {

                                    for (int i = 0; i < obj_tripList.length(); i++) {
                                        JSONObject obj_temp = generalFunction.getJsonObject(obj_tripList, i);
                                        HashMap<String, String> map = new HashMap<>();
                                        // Each row holds selected trip fields as strings, the
                                        // label texts for the row, and the full trip JSON under
                                        // "JSON".
                                        map.put("tTripRequestDateOrig", generalFunction.getJsonValue("tTripRequestDateOrig", obj_temp.toString()));
                                        map.put("CurrencySymbol", generalFunction.getJsonValue("CurrencySymbol", obj_temp.toString()));
                                        map.put("tSaddress", generalFunction.getJsonValue("tSaddress", obj_temp.toString()));
                                        map.put("tDaddress", generalFunction.getJsonValue("tDaddress", obj_temp.toString()));
                                        map.put("vRideNo", generalFunction.getJsonValue("vRideNo", obj_temp.toString()));
                                        map.put("LBL_BOOKING_NO", LabelStrings.getInstance().booking);
                                        map.put("LBL_Status", LabelStrings.getInstance().status);
                                        map.put("is_rating", generalFunction.getJsonValue("is_rating", obj_temp.toString()));
                                        map.put("iTripId", generalFunction.getJsonValue("iTripId", obj_temp.toString()));
                                        map.put("eType", generalFunction.getJsonValue("eType", obj_temp.toString()));
                                        map.put("LBL_PICK_UP_LOCATION", LabelStrings.getInstance().pickUpLocation);
                                        map.put("LBL_DEST_LOCATION", LabelStrings.getInstance().destLocation);

                                        // The cancelled flag wins over iActive: eCancelled "Yes"
                                        // with iActive "Finished" shows the cancelled label.
                                        // Otherwise "Canceled" and "Finished" are turned into
                                        // labels, and any other iActive value is shown as it is.
                                        if (generalFunction.getJsonValue("eCancelled", obj_temp.toString()).equals("Yes")) {
                                            map.put("iActive", LabelStrings.getInstance().cancelled);
                                        } else {
                                            switch (generalFunction.getJsonValue("iActive", obj_temp.toString())) {
                                                case "Canceled":
                                                    map.put("iActive", LabelStrings.getInstance().cancelled);
                                                    break;
                                                case "Finished":
                                                    map.put("iActive", LabelStrings.getInstance().finished);
                                                    break;
                                                default:
                                                    map.put("iActive", generalFunction.getJsonValue("iActive", obj_temp.toString()));
                                                    break;
                                            }
                                        }

                                        map.put("LBL_BOOKING_NO", LabelStrings.getInstance().booking);
                                        map.put("LBL_CANCEL_BOOKING", LabelStrings.getInstance().cancelBooking);

                                        // "DESTINATION" is "No" only when the stored preference
                                        // equals NO_DESTINATION_VALUE, ignoring case; every row on
                                        // the page gets the same value.
                                        if (generalFunction.retrieveValue(AppConstants.PREF_KEY_DESTINATION).equalsIgnoreCase(AppConstants.NO_DESTINATION_VALUE)) {


                                            map.put("DESTINATION", "No");

                                        } else {

                                            map.put("DESTINATION", "Yes");

                                        }

                                        // This raw JSON is later sent to the detail screen as
                                        // "TripData".
                                        map.put("JSON", obj_temp.toString());

                                        datas.add(map);
                                    }

                                }
                            } else {
                                pagingResponse.setIsDataAvailable(false);
                                // The server message is passed through getLabel and shown only
                                // when the list is empty.
                                pagingResponse.setMessage(generalFunction.getLabel("", generalFunction.getJsonValue(AppConstants.MESSAGE_KEY, response)));
                            }
                            // When no data is available, the map list stays empty.
                            pagingResponse.setDataMap(datas);

                        } else {
                            pagingResponse.setIsFailed(true);
                        }

                        return pagingResponse;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((PagingResponse) o);
                    }

                    public void handleResponse(PagingResponse pagingResponse) {

                        // Every response, whatever its kind, stops the swipe spinner and hides the
                        // progress bar.
                        swipeRefresh.setRefreshing(false);

                        hideProgress();

                        if (!pagingResponse.getIsFailed()) {
                            if (pagingResponse.getIsDataAvailable()) {
                                list_data.addAll(pagingResponse.getDataMap());

                                // "" or "0" marks the last page; a token such as "3" is stored and
                                // keeps paging on.
                                if (!"".equals(pagingResponse.getNextPage()) && !"0".equals(pagingResponse.getNextPage())) {
                                    nextPage = pagingResponse.getNextPage();
                                    hasMorePages = true;

                                } else {
                                    resetPagination();
                                }

                                // The empty text is shown only if the list is still empty after
                                // appending.
                                noRidesText.setVisibility(list_data.size() > 0 ? View.GONE : View.VISIBLE);

                            } else {

                                // A "no data" reply on a later page keeps the existing rows, ends
                                // paging and hides the empty text.
                                resetPagination();
                                if (list_data.size() == 0) {
                                    if (!TextUtils.isEmpty(pagingResponse.getMessage())) {
                                        noRidesText.setText(pagingResponse.getMessage());
                                    }
                                    noRidesText.setVisibility(View.VISIBLE);
                                } else {
                                    noRidesText.setVisibility(View.GONE);
                                }

                            }

                            // The whole list is refreshed even when rows were only appended.
                            buySellListAdapter.notifyDataSetChanged();

                        } else {
                            // error
                            if (!isLoadMore) {
                                // Only a failed first-page load shows the error view. A failed
                                // load-more keeps its rows and hasMorePages, so reaching the end
                                // again retries.
                                resetPagination();
                                showErrorView();
                            }
                        }

                        isLoading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors clear the loading state but leave the token and hasMorePages as
                        // they were, and show no error view; the empty text appears only when
                        // there are no rows.
                        isLoading = false;
                        swipeRefresh.setRefreshing(false);
                        hideProgress();

                        noRidesText.setVisibility(list_data.size() > 0 ? View.GONE : View.VISIBLE);

                    }
                })
        );

    }


    /**
     * Ends paging: it clears the token and both flags and removes the footer row.
     */
    public void resetPagination() {
        nextPage = "";
        hasMorePages = false;
        isLoading = false;
        buySellListAdapter.removeFooterView();
    }

    public void hideProgress() {
        if (loadingProgress.getVisibility() == View.VISIBLE) {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    public void showErrorView() {
        hideProgress();

        // The error view gets its texts from these two label keys.
        generalFunction.generateErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");

        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
        }

        // Retry always restarts from the first page.
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                loadTrips(false);
            }
        });
    }

    public Context getHostContext() {
        // This is null while the fragment is not attached to a host.
        return getContext();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK causes a reload; other result codes leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // After the detail screen reports a change, the list is cleared and reloaded from the
            // first page.
            // The profile is refreshed from stored preferences because the detail screen may have
            // changed it.
            userProfileJson = generalFunction.retrieveValue("User_Profile");
            list_data.clear();
            loadTrips(false);
        }

    }
}
