/*
 * Shows a paged list of push notifications, opens one in NotiDetailActivity on tap, and keeps a
 * stored list of read ids. The notifications list is shared by the adapter, the load and mark-all
 * callbacks, the swipe-refresh handler and the broadcast receiver; each of them changes the list
 * and then notifies notiAdapter. A swipe or a broadcast clears the list and resets page to 0,
 * while load-more appends a placeholder row and asks for the next page. markAllRead and
 * NotiDetailActivity both add ids to the stored read list that loadNotifications consults for each
 * parsed item.
 */
package com.gv.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.NotiAdapter;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.gson.Gson;
import com.model.NotiModel;
import com.model.response.PagingResponse;

import h5.g_2;

import java.util.ArrayList;

import listeners.OnLoadMoreListener;
import logging.AppLogger;
import network.ApiSubscriber;

import org.json.JSONArray;
import org.json.JSONException;

import utils.AppConstants;
import utils.JsonHelper;

/**
 * Implements NotiAdapter.OnItemClickListener so that onItemClick receives the adapter position of
 * the tapped row.
 */
public class NotiActivity extends BaseActivity implements NotiAdapter.OnItemClickListener {

    /**
     * Backing list for notiAdapter. It holds the parsed notifications and, while a load-more is
     * pending, one trailing placeholder made by new NotiModel(1).
     */
    private ArrayList<NotiModel> notifications;
    NotiAdapter notiAdapter;
    RecyclerView notiRecyclerView;
    BroadcastReceiver notiReceiver;
    GeneralFunctions appPrefs;
    ImageView backButton;
    SwipeRefreshLayout swipeRefresh;
    ImageView checkAllButton;
    /**
     * Number of the next page to request, starting at 0. loadNotifications sends the current value
     * and increments it, and failed requests step it back.
     */
    int page = 0;
    /**
     * Items per page, sent as a string with each list request.
     */
    int pageSize = 10;

    @Override
    public void onItemClick(int position) {
        // The position indexes notifications directly, so the adapter rows and this list must stay
        // in the same order. NotiDetailActivity reads the id back under the same extra key.
        Intent intent = new Intent(this, NotiDetailActivity.class);
        intent.putExtra("iPushnotificationId", notifications.get(position).getIPushnotificationId());

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_noti);
        appPrefs = new GeneralFunctions(this);

        notiRecyclerView = findViewById(R.id.rvNoti);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        checkAllButton = findViewById(R.id.imgCheckAll);

        notifications = new ArrayList<>();

        backButton = findViewById(R.id.backImgView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // setupRecyclerView must run before loadNotifications and before the listeners below are
        // set, because all of their callbacks use notiAdapter.
        setupRecyclerView();
        loadNotifications();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh that arrives while a load-more is pending is dropped and its spinner
                // is stopped, so the placeholder row and the page counter stay with that request.
                if (notiAdapter.isLoading()) {
                    swipeRefresh.setRefreshing(false);
                    return;
                }
                // The list is cleared and notified before page is reset, so the reload replaces
                // the rows instead of appending to stale ones. loadNotifications then requests
                // page 0.
                notifications.clear();
                notiAdapter.notifyDataSetChanged();
                page = 0;
                loadNotifications();
            }
        });

        checkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markAllRead();
            }
        });

        // This receiver reloads from page 0 when it gets a broadcast, unless a load-more request
        // is in flight. It is registered only in
        // onResume and unregistered in onPause.
        notiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (notiAdapter.isLoading()) {
                    return;
                }
                notifications.clear();
                notiAdapter.notifyDataSetChanged();
                page = 0;
                loadNotifications();
            }
        };

    }

    /**
     * Adds the id of every listed notification to the stored JSON array of read ids, skipping ids
     * already present. It writes the array back only when the list is not empty. Example: stored
     * ["a"] with listed ids a and b gives ["a","b"].
     */
    private void syncReadIds() {
        String storedJson = appPrefs.retrieveValue(AppConstants.READ_NOTIFICATION_IDS);
        if (TextUtils.isEmpty(storedJson)) {
            // A missing or empty stored value is treated as an empty JSON array.
            storedJson = "[]";
        }
        java.util.List<String> readIds = JsonHelper.fromJson(new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
        }.getType(), storedJson);

        // Falls back to an empty list when JsonHelper.fromJson returns null, so the add calls
        // below have a list to work on.
        if (readIds == null) {
            readIds = new ArrayList<>();
        }

        if (notifications != null && notifications.size() > 0) {
            for (int i = 0; i < notifications.size(); i++) {
                if (!readIds.contains(notifications.get(i).getIPushnotificationId())) {
                    readIds.add(notifications.get(i).getIPushnotificationId());
                }
            }
            appPrefs.storeValue(AppConstants.READ_NOTIFICATION_IDS, JsonHelper.toJson(readIds));
        }
    }

    /**
     * Asks the server to mark every notification read. On a data-available reply it flags each
     * listed item as read, redraws the list and copies their ids into the stored read list. Only
     * items already in notifications are changed; pages loaded later take their read state from
     * the server flag and the stored ids.
     */
    public void markAllRead() {
        disposables.c(apiService.checkAllPushnotification()
                .n(w5.a_2.b())
                .i(w5.a_2.a())
                .h(new g_2<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String stringResponse) {
                        PagingResponse response = new PagingResponse();
                        // A null or empty body counts as an error. Otherwise the status check
                        // decides whether the items are flagged.
                        if (stringResponse != null && !stringResponse.equals("")) {
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.STATUS_KEY, stringResponse);
                            response.setDataAvailable(isDataAvail);
                            if (isDataAvail) {
                                for (int i = 0; i < notifications.size(); i++) {
                                    notifications.get(i).setIsRead("true");
                                }
                            }
                        } else {
                            response.setError(true);
                        }
                        return response;
                    }
                })
                .i(e5.a_2.a())
                .o(new ApiSubscriber<PagingResponse>() {
                    @Override
                    protected void onRequestStart() {
                        super.onRequestStart();
                        // showLoading brackets the request: it is shown on start and hidden in
                        // both onResult and onError.
                        showLoading(true, null);
                    }

                    @Override
                    public void onResult(PagingResponse response) {
                        showLoading(false, null);

                        // Only an error-free, data-available reply redraws the list and stores the
                        // ids. Any other reply leaves both unchanged and shows no message.
                        if (!response.isError()) {
                            if (response.isDataAvailable()) {
                                notiAdapter.notifyDataSetChanged();
                                syncReadIds();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoading(false, null);
                        appPrefs.showGeneralMessage("",
                                getString(R.string.message_general_error));
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Fetches the next page and appends it to the shared list. An item is read if the server says
     * so or its id is among the locally stored ids.
     */
    public void loadNotifications() {

        // lọc đã đọc
        String storedJson = appPrefs.retrieveValue(AppConstants.READ_NOTIFICATION_IDS);
        // The stored read ids are parsed before the request is built, so ids added while the
        // request is in flight are not applied to this page.
        if (TextUtils.isEmpty(storedJson)) {
            storedJson = "[]";
        }
        java.util.List<String> readIds = JsonHelper.fromJson(new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
        }.getType(), storedJson);

        // Parsed items collect here during the mapping step and join notifications only in
        // onResult, so an error reply or a thrown failure adds nothing.
        final ArrayList<NotiModel> loaded = new ArrayList<>();

        // page++ runs as the request is built; a failed request steps it back, so a later
        // load-more asks for the same page again.
        disposables.c(apiService.getListPushNotification(String.valueOf(page++), String.valueOf(pageSize))
                .n(w5.a_2.b())
                .i(w5.a_2.a())
                .h(new g_2<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String stringResponse) {

                        PagingResponse response = new PagingResponse();

                        // A null or empty body marks the response as an error, and onResult then
                        // steps page back. A body whose status check fails is not an error, so
                        // page keeps its increment and nothing is added. Example: requesting page
                        // 2 sets page to 3; an empty body returns it to 2, while a non-data reply
                        // leaves it at 3.
                        if (stringResponse != null && !stringResponse.equals("")) {

                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.STATUS_KEY, stringResponse);
                            response.setDataAvailable(isDataAvail);

                            if (isDataAvail) {
                                // The items are read from the JSON array under MESSAGE_KEY.
                                String dataArr = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, stringResponse);

                                JSONArray arrayJson = appPrefs.parseJsonArray(dataArr);

                                for (int i = 0; i < arrayJson.length(); i++) {
                                    // A JSONException on one element is caught here, so that
                                    // element is skipped and the rest of the page still loads.
                                    try {
                                        String jsonString = arrayJson.getString(i);

                                        Gson g = new Gson();

                                        NotiModel notiModel = g.fromJson(jsonString, NotiModel.class);

                                        // isRead is normalised to "true" or "false".
                                        // Boolean.parseBoolean accepts "true" in any letter case
                                        // and gives false for null or any other text, so "TRUE"
                                        // becomes "true" and "1" becomes "false".
                                        if (notiModel != null) {
                                            // lọc theo read id
                                            notiModel.setIsRead(String.valueOf(Boolean.parseBoolean(notiModel.getIsRead())));
                                            // The stored ids can only turn an item read; they
                                            // never make a read item unread.
                                            if (readIds != null && readIds.contains(notiModel.getIPushnotificationId())) {
                                                notiModel.setIsRead("true");
                                            }
                                            // Every parsed item gets type 0, whereas the load-more
                                            // placeholder is built with new NotiModel(1).
                                            notiModel.setTypeItem(0);
                                            loaded.add(notiModel);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        } else {
                            response.setError(true);
                        }

                        return response;
                    }
                })
                .i(e5.a_2.a())
                .o(new ApiSubscriber<PagingResponse>() {
                    @Override
                    protected void onRequestStart() {
                        super.onRequestStart();

                    }

                    @Override
                    public void onResult(PagingResponse response) {
                        swipeRefresh.setRefreshing(false);
                        // When notiAdapter.isLoading() is true, the last element is taken to be
                        // the placeholder from onLoadMore and removed. After removal, size()
                        // equals its old index, which is the position notified. Example: 10 items
                        // plus the placeholder at index 10 leaves size 10, so
                        // notifyItemRemoved(10) is called.
                        if (notiAdapter.isLoading()) {
                            notifications.remove(notifications.size() - 1);
                            notiAdapter.notifyItemRemoved(notifications.size());
                            notiAdapter.setLoaded();
                        }

                        if (!response.isError()) {
                            if (response.isDataAvailable()) {
                                notifications.addAll(loaded);
                                notiAdapter.notifyDataSetChanged();
                            }
                        } else {
                            page--;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefresh.setRefreshing(false);
                        if (notiAdapter.isLoading()) {
                            notifications.remove(notifications.size() - 1);
                            notiAdapter.notifyItemRemoved(notifications.size());
                            notiAdapter.setLoaded();
                        }
                        // A thrown failure removes the placeholder the same way onResult does,
                        // always steps page back, and then shows the generic error.
                        page--;
                        appPrefs.showGeneralMessage("",
                                getString(R.string.message_general_error));
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Registers notiReceiver for NOTIFICATION_ACTION. It unregisters the receiver first, so
     * repeated onResume calls leave a single registration. The null branch runs only if onCreate
     * has not set the receiver, and that fallback receiver ignores broadcasts.
     */
    public void registerNotiReceiver() {
        if (notiReceiver == null) {
            notiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                }
            };
        }

        // On the first call the receiver is not registered yet, so unregisterReceiver throws
        // IllegalArgumentException, which unregisterNotiReceiver catches and logs.
        unregisterNotiReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.NOTIFICATION_ACTION);
        registerReceiver(notiReceiver, filter);
    }

    /**
     * Builds notiAdapter over the notifications list with a one-column GridLayoutManager, and
     * wires load-more to append a placeholder row before fetching.
     */
    public void setupRecyclerView() {

        notiRecyclerView = findViewById(R.id.rvNoti);
        notiAdapter = new NotiAdapter(notifications,
                this, this, notiRecyclerView);

        notiRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        notiRecyclerView.setAdapter(notiAdapter);

        notiAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Nothing is added or requested when swipeRefresh.h() returns true.
                if (swipeRefresh.h()) {
                    return;
                }

                // The placeholder is appended, notified and scrolled into view before the request
                // is sent. onResult or onError later removes it as the last element.
                notifications.add(new NotiModel(1));
                notiAdapter.notifyItemInserted(notifications.size() - 1);

                notiRecyclerView.scrollToPosition(notifications.size() - 1);

                loadNotifications();
            }
        });
    }

    /**
     * Exceptions from unregisterReceiver, such as the one thrown for a receiver that is not
     * registered, are logged rather than rethrown.
     */
    public void unregisterNotiReceiver() {
        if (notiReceiver != null) {
            try {
                unregisterReceiver(notiReceiver);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    protected void onPause() {
        unregisterNotiReceiver();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerNotiReceiver();
    }
}
