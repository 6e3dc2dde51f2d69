/*
 * Shows the user's push notifications as a paged list, loaded page by page from the API service,
 * with pull-to-refresh, loading on scroll and a mark-all-read action. The pageIndex field is
 * shared by every load: loadNotifications requests the current page and then advances the index,
 * so the response handler sees 1 after page 0 and replaces the list. Refresh and the broadcast
 * receiver reset the index to 0 before loading. An item counts as read if the server says so or if
 * its id is in a JSON list stored under READ_IDS_KEY; a successful markAllRead adds every loaded
 * id to that list.
 */
package com.zalnevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.App;
import com.adapter.files.NotificationAdapter;
import com.common.AppConstants;
import com.common.JsonUtils;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.NotiDetailActivity;
import com.torrovik.user.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.listeners.OnLoadMoreListener;
import com.model.NotiModel;
import com.model.response.PagingResponse;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NotifiFragment extends BaseSupportFragment implements NotificationAdapter.OnNotiClickListener {
    private View rootView;
    private ArrayList<NotiModel> notiList;
    NotificationAdapter adapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    GeneralFunctions generalFunctions;
    ImageView checkAllImage;
    RelativeLayout emptyLayout;
    ProgressBar progressBar;
    BroadcastReceiver notifiReceiver;
    /**
     * Index of the next page to request. After a request it is one more than the page asked for,
     * so 1 means page 0 was just requested.
     */
    int pageIndex = 0;
    int pageSize = 10;
    /**
     * Lets the first response, and no later one, hide the initial progress bar.
     */
    boolean firstLoad = true;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A cached view is returned as is, so the list, the listeners and the loaded pages survive
        // view recreation without a new request.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_notifi, container, false);
        generalFunctions = new GeneralFunctions(getContext());
        recyclerView = rootView.findViewById(R.id.rvNoti);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        checkAllImage = rootView.findViewById(R.id.imgCheckAll);
        recyclerView = rootView.findViewById(R.id.rvNoti);
        emptyLayout = rootView.findViewById(R.id.rl_empty);
        progressBar = rootView.findViewById(R.id.loading);
        notiList = new ArrayList<>();
        // Must run after notiList and recyclerView are set, because the adapter is built from
        // both.
        initAdapter();

        loadNotifications();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a load-more request is pending, refresh is refused. Otherwise two requests
                // would both move pageIndex, and the placeholder row could be removed by the wrong
                // response.
                if (adapter.isLoading()) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    pageIndex = 0;
                    loadNotifications();
                }
            }
        });

        checkAllImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markAllRead();
            }
        });

        // Ignores the intent's contents and reloads from page 0 on any broadcast it receives.
        notifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pageIndex = 0;
                loadNotifications();
            }
        };

        return rootView;
    }

    public void initAdapter() {
        // The adapter is given this same list object, so changes to notiList appear once a notify
        // call is made.
        adapter = new NotificationAdapter(notiList, getContext(), this, recyclerView);
        // A span count of 1 lays the items out as a single column.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // During pull-to-refresh no placeholder is added and no next page is requested.
                if (swipeRefresh.isRefreshing()) {
                    return;
                }

                // Placeholder item shown as a loading row while the next page is fetched
                notiList.add(new NotiModel(1));

                // The placeholder is appended last, and the response handlers remove the last item
                // when adapter.isLoading() is true, so nothing may be appended between these two
                // steps.
                adapter.notifyItemInserted(notiList.size() - 1);
                recyclerView.scrollToPosition(notiList.size() - 1);

                loadNotifications();
            }
        });

    }

    @Override
    public void onNotiClick(int position) {
        Bundle bundle = new Bundle();
        // The analytics event is sent with an empty bundle; it carries no data about which
        // notification was opened.
        App.getInstance().getAnalytics().logEvent("passenger_notification_pressed", bundle);
        Intent intent = new Intent(getContext(), NotiDetailActivity.class);
        // Only the notification's id is passed to the detail screen.
        intent.putExtra("iPushnotificationId", notiList.get(position).getIPushnotificationId());
        startActivity(intent);
    }

    /**
     * Fetches the page at pageIndex and marks each item read if the server says so or its id is in
     * the locally stored read-id list.
     */
    public void loadNotifications() {
        // Ids of notifications already read are kept locally as a JSON array
        String readIdsStr = generalFunctions.retrieveValue(AppConstants.READ_IDS_KEY);
        // A missing or empty stored value is replaced with "[]", so parsing gives an empty list
        // instead of failing on blank input.
        String itemsData = readIdsStr;
        if (TextUtils.isEmpty(readIdsStr))
            itemsData = "[]";

        // Read once, before the request, and then used in the background map. It may be null,
        // which the check below allows for.
        List<String> readIds = (List<String>) JsonUtils.fromJson2(new TypeToken<ArrayList<String>>() {}.getType(), itemsData);
        // Post-increment: with pageIndex 0 the request asks for "0" and the field becomes 1. The
        // network call runs on the io scheduler, parsing on computation, and UI updates on the
        // main thread.
        disposables.add(apiService.getListPushNotification(String.valueOf(pageIndex++), String.valueOf(pageSize)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.computation()).map(new Function<String, List<NotiModel>>() {
            @Override
            public List<NotiModel> apply(String responseString) {
                List<NotiModel> newData = new ArrayList<>();

                // A null, empty or unsuccessful response yields an empty list, not an error.
                // onNext still runs, removing the placeholder, and on the first page it clears the
                // list.
                if (responseString == null || responseString.equals("") || !GeneralFunctions.checkDataAvail(AppConstants.SUCCESS_KEY, responseString)) {
                    return newData;
                }

                String dataList = GeneralFunctions.getJsonValue(AppConstants.DATA_KEY, responseString);
                JSONArray dataArray = generalFunctions.parseJsonArray(dataList);
                for (int i = 0; i < dataArray.length(); i++) {
                    try {
                        String noti = dataArray.getString(i);
                        NotiModel notiModel = new Gson().fromJson(noti, NotiModel.class);
                        if (notiModel != null) {
                            // The server's read state is kept (anything but "true" is unread),
                            // and ids found in readIds are read as well.
                            notiModel.setIsRead(String.valueOf(Boolean.parseBoolean(notiModel.getIsRead())));
                            if (readIds != null && readIds.contains(notiModel.getIPushnotificationId()))
                                notiModel.setIsRead("true");

                            // 0 marks a normal row, unlike the placeholder, which is built with 1.
                            notiModel.setTypeItem(0);
                            newData.add(notiModel);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return newData;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<List<NotiModel>>() {
            @Override
            public void onNext(List<NotiModel> t) {
                handleNotifications(t);
            }

            public void handleNotifications(List<NotiModel> newData) {
                if (firstLoad) {
                    progressBar.setVisibility(View.GONE);
                    firstLoad = false;
                }
                // The placeholder must be removed before new data is appended; otherwise it would
                // be left in the middle of the list.
                if (adapter.isLoading()) {
                    notiList.remove(notiList.size() - 1);
                    adapter.notifyItemRemoved(notiList.size());
                    adapter.resetLoading();
                }

                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }

                // First page: replace the existing items
                if (pageIndex == 1) notiList.clear();
                // Later pages are appended after the existing items. An empty page leaves the list
                // as it is, or leaves it empty after the clear on the first page.
                if (newData != null && newData.size() > 0) {
                    notiList.addAll(newData);
                }

                // A full refresh is used because the list may have been both cleared and appended
                // to.
                adapter.notifyDataSetChanged();

                if (notiList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                generalFunctions.showGeneralMessage("", getString(R.string.message_general_error));
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // The page was not loaded, so the next request asks for it again.
                pageIndex--;
                // On failure the placeholder row is removed in the same way as on success, so
                // another load-more can be triggered.
                if (adapter.isLoading()) {
                    notiList.remove(notiList.size() - 1);
                    adapter.notifyItemRemoved(notiList.size());
                    adapter.resetLoading();
                }

                if (notiList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        }));

    }

    /**
     * Merges the ids of every loaded item into the stored list and skips duplicates. For example,
     * stored ["a"] with loaded items a and b is saved as ["a","b"]. Nothing is written when the
     * list is empty.
     */
    private void saveLoadedAsRead() {
        String readIdsStr = generalFunctions.retrieveValue(AppConstants.READ_IDS_KEY);
        String itemsData = readIdsStr;
        if (TextUtils.isEmpty(readIdsStr))
            itemsData = "[]";

        List<String> readIds = (List<String>) JsonUtils.fromJson2(new TypeToken<ArrayList<String>>() {}.getType(), itemsData);
        if (readIds == null) {
            readIds = new ArrayList<>();
        }

        if (notiList != null && notiList.size() > 0) {
            for (int i = 0; i < notiList.size(); i++) {
                if (!readIds.contains(notiList.get(i).getIPushnotificationId())) {
                    readIds.add(notiList.get(i).getIPushnotificationId());
                }
            }

            generalFunctions.storeData(AppConstants.READ_IDS_KEY, JsonUtils.toJson2(readIds));
        }
    }

    /**
     * With nothing loaded, no request is sent.
     */
    public void markAllRead() {
        if (notiList == null || notiList.size() == 0)
            return;

        disposables.add(apiService.checkAllPushnotification().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String json) {
                        PagingResponse response = new PagingResponse();
                        if (json != null && !json.equals("")) {
                            boolean isDataAvailable = GeneralFunctions.checkDataAvail(AppConstants.SUCCESS_KEY, json);
                            response.setIsDataAvailable(isDataAvailable);
                            if (isDataAvailable) {
                                // Items are flagged here, before onNext, so the
                                // notifyDataSetChanged that follows shows them as read.
                                for (int i = 0; i < notiList.size(); i++) {
                                    notiList.get(i).setIsRead("true");
                                }
                            }
                        } else {
                            // An empty response is flagged as failed instead of throwing. onNext
                            // then handles it and only hides the loader.
                            response.setIsFailed(true);
                        }

                        return response;
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<PagingResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        showLoader(false, null);
                        generalFunctions.showGeneralMessage("", getString(R.string.message_general_error));
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        // The loader appears when the subscription starts and is hidden in both
                        // onNext and onError.
                        showLoader(true, null);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(PagingResponse t) {
                        handleMarkAllResponse(t);
                    }

                    public void handleMarkAllResponse(PagingResponse pagingResponse) {
                        showLoader(false, null);
                        // The list is refreshed and the ids stored only when the response was
                        // non-empty and reported success. Any other response just hides the
                        // loader.
                        if (!pagingResponse.getIsFailed() && pagingResponse.getIsDataAvailable()) {
                            adapter.notifyDataSetChanged();
                            saveLoadedAsRead();
                        }
                    }
                }));
    }
}
