/*
 * Lists the user's push notifications ten at a time. The user can open one, mark all as read and
 * pull to refresh, and the list reloads when the app broadcasts its notification action while this
 * screen is resumed. notiList is the one list shared by the adapter, the scroll and refresh
 * handlers and both network calls, so it is changed in place and the adapter is then notified.
 * offset is the page counter sent to the server: refresh and the receiver reset it to 0, and
 * failures step it back. Read state combines the server's flag with a JSON array of ids stored
 * under READ_NOTI_IDS_KEY, which NotiDetailActivity also writes.
 */
package com.torrovik.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adapter.files.NotificationAdapter;
import com.common.AppConstants;
import com.common.JsonUtils;
import com.zenvitor.files.GeneralFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.listeners.OnLoadMoreListener;
import com.model.NotiModel;
import com.model.response.PagingResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NotiActivity extends BaseActivity implements NotificationAdapter.OnNotiClickListener {

    RecyclerView recyclerView;
    ImageView backButton;

    NotificationAdapter adapter;

    ImageView checkAllImage;
    SwipeRefreshLayout swipeRefresh;
    GeneralFunctions generalFunctions;
    /**
     * offset counts requests, not items. Each load sends its current value and then adds one, so
     * the third load after a reset sends "2" together with pageSize "10".
     */
    int offset = 0;
    int pageSize = 10;

    /**
     * The adapter is built around this same list object, so the list is never replaced, only
     * cleared and refilled.
     */
    private ArrayList < NotiModel > notiList;
    /**
     * Built in onCreate. registerNotiReceiver only falls back to a receiver that does nothing when
     * this is still null.
     */
    BroadcastReceiver notiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti);

        generalFunctions = new GeneralFunctions(this);
        recyclerView = findViewById(R.id.rvNoti);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        checkAllImage = findViewById(R.id.imgCheckAll);
        notiList = new ArrayList < > ();

        backButton = findViewById(R.id.backImgView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The adapter must exist before the first load and before the refresh and receiver
        // handlers can run, because all of them call into it.
        setupRecyclerView();
        loadNotifications();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is refused while a load-more footer is pending. Clearing the list then
                // would leave the footer's response removing the last entry of a different or
                // empty list, and remove(-1) on an empty list throws.
                if (adapter.isLoading()) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    // The list is cleared before offset is reset, so page 0 is appended to an
                    // empty list instead of after stale items.
                    notiList.clear();
                    adapter.notifyDataSetChanged();
                    offset = 0;
                    loadNotifications();
                }
            }
        });

        checkAllImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markAllAsRead();
            }
        });

        // This receiver is registered only between onResume and onPause. Any broadcast received
        // discards the list and reloads from the first page, unless a load-more request is in
        // flight.
        notiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (adapter.isLoading()) {
                    return;
                }
                notiList.clear();
                adapter.notifyDataSetChanged();
                offset = 0;
                loadNotifications();
            }
        };
    }

    public void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rvNoti);
        adapter = new NotificationAdapter(notiList, this, this, recyclerView);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more is ignored during a pull-to-refresh, which already has a request for
                // page 0 on its way.
                if (swipeRefresh.isRefreshing()) {
                    return;
                }
                // A placeholder built with 1 is appended as the loading footer, while real items
                // get type item 0. The response handler removes this last entry while the adapter
                // reports loading.
                notiList.add(new NotiModel(1));
                adapter.notifyItemInserted(notiList.size() - 1);
                recyclerView.scrollToPosition(notiList.size() - 1);
                loadNotifications();
            }
        });
    }

    @Override
    public void onNotiClick(int position) {
        Intent intent = new Intent(NotiActivity.this, NotiDetailActivity.class);
        // NotiDetailActivity reads the id under this same key. position indexes notiList directly,
        // so it must match the adapter's current rows.
        intent.putExtra("iPushnotificationId", notiList.get(position).getIPushnotificationId());
        startActivity(intent);
    }

    /**
     * Fetches the next page and appends it to notiList. Items that the server reports read, or
     * whose id is in the stored read list, are marked read.
     */
    public void loadNotifications() {
        // 1. Get Read IDs
        String readIds = generalFunctions.retrieveValue(AppConstants.READ_NOTI_IDS_KEY);
        // A missing stored value becomes an empty JSON array, so the parse gets valid input.
        if (TextUtils.isEmpty(readIds)) readIds = "[]";
        List < String > readList = (List < String > ) JsonUtils.fromJson2(new TypeToken < ArrayList < String >> () {}.getType(), readIds);
        // pageItems is filled inside map on a computation thread and read only later on the main
        // thread, so this load itself touches notiList only on the main thread.
        final ArrayList < NotiModel > pageItems = new ArrayList < > ();

        // offset++ sends the current page and then advances, so two quick calls request pages 0
        // and 1 in turn. On failure the counter is stepped back so the page is requested again.
        disposables.add(apiService.getListPushNotification(String.valueOf(offset++), String.valueOf(pageSize)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.computation()).map(new io.reactivex.functions.Function < String, PagingResponse > () {
            @Override
            public PagingResponse apply(String responseString) {
                PagingResponse response = new PagingResponse();

                // Only a null or empty body is flagged as an error, and only that flag makes
                // handleResponse step offset back. A body whose action check fails appends nothing
                // and keeps offset advanced.
                if (responseString != null && !responseString.equals("")) {
                    boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, responseString);
                    response.setDataAvailable(isDataAvail);

                    if (isDataAvail) {
                        String messageStr = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString);
                        final JSONArray arr = generalFunctions.parseJsonArray(messageStr);

                        // An element that cannot be read as a string is logged and skipped, and
                        // one that Gson maps to null is dropped, so a page can add fewer than
                        // pageSize items.
                        for (int i = 0; i < arr.length(); i++) {
                            try {
                                String obj = arr.getString(i);
                                NotiModel noti = new Gson().fromJson(obj, NotiModel.class);
                                if (noti != null) {
                                    // The server's read state is kept (anything but "true" is
                                    // unread), and the ids read on this phone are added to it.
                                    noti.setIsRead(String.valueOf(Boolean.parseBoolean(noti.getIsRead())));
                                    // Update local state based on persistent storage
                                    if (readList != null && readList.contains(noti.getIPushnotificationId())) {
                                        noti.setIsRead("true");
                                    }
                                    // Type item 0 marks a real notification row, as opposed to the
                                    // loading footer.
                                    noti.setTypeItem(0);
                                    pageItems.add(noti);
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
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
            @Override
            public void onNext(Object obj) {
                handleResponse((PagingResponse) obj);
            }

            public void handleResponse(PagingResponse response) {
                // The spinner stops whether the load came from refresh, load-more or the receiver.
                swipeRefresh.setRefreshing(false);

                if (adapter.isLoading()) {
                    // Example: ten items plus the footer make 11 entries. Removing index 10 leaves
                    // size 10, which is the removed position passed to notifyItemRemoved.
                    notiList.remove(notiList.size() - 1);
                    adapter.notifyItemRemoved(notiList.size());
                    adapter.resetLoading();
                }

                if (!response.isError()) {
                    if (response.isDataAvailable()) {
                        // The new page is appended after the pages already loaded. After a refresh
                        // or broadcast the list was emptied first, so page 0 starts at the top.
                        notiList.addAll(pageItems);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    offset--;
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the loading footer, if any, is removed and the page is requested again next time.
                swipeRefresh.setRefreshing(false);
                if (adapter.isLoading()) {
                    notiList.remove(notiList.size() - 1);
                    adapter.notifyItemRemoved(notiList.size());
                    adapter.resetLoading();
                }
                offset--;
                // Shown with an empty title and the app's general error text.
                generalFunctions.showGeneralMessage("", getString(R.string.message_general_error));
            }

            @Override
            public void onComplete() {}

            @Override
            protected void onStart() {
                super.onStart();
            }
        }));
    }

    @Override
    protected void onPause() {
        // The receiver is dropped before the activity pauses, so broadcasts are not acted on while
        // the screen is in the background. onResume registers it again.
        unregisterNotiReceiver();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerNotiReceiver();
    }

    /**
     * Merges the id of every item in notiList into the stored read list, skipping ids already
     * there, and writes the list back only when notiList has entries. Example: stored ["7"] and
     * loaded items 7 and 9 give ["7","9"].
     */
    private void saveReadIds() {
        // Get existing saved IDs
        String existingIdsJson = generalFunctions.retrieveValue(AppConstants.READ_NOTI_IDS_KEY);
        if (TextUtils.isEmpty(existingIdsJson)) existingIdsJson = "[]";

        List < String > savedIds = (List < String > ) JsonUtils.fromJson2(new TypeToken < ArrayList < String >> () {}.getType(), existingIdsJson);

        // A stored value that parses to null starts a new list, so the loaded ids can still be
        // saved.
        if (savedIds == null) {
            savedIds = new ArrayList < > ();
        }

        // Add all loaded items
        if (notiList != null && notiList.size() > 0) {
            for (int i = 0; i < notiList.size(); i++) {
                if (!savedIds.contains(notiList.get(i).getIPushnotificationId())) {
                    savedIds.add(notiList.get(i).getIPushnotificationId());
                }
            }
            // Save back
            generalFunctions.storeData(AppConstants.READ_NOTI_IDS_KEY, JsonUtils.toJson2(savedIds));
        }
    }

    /**
     * Asks the server to mark every notification read. On success it marks the loaded items read,
     * redraws them and records their ids locally, so loadNotifications also treats them as read
     * through the stored list.
     */
    public void markAllAsRead() {
        disposables.add(apiService.checkAllPushnotification().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.computation()).map(new io.reactivex.functions.Function < String, PagingResponse > () {
            @Override
            public PagingResponse apply(String responseString) {
                PagingResponse response = new PagingResponse();
                if (responseString != null && !responseString.equals("")) {
                    boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, responseString);
                    response.setDataAvailable(isDataAvail);

                    if (isDataAvail) {
                        // These items are changed inside map on a computation thread, before the
                        // main-thread handler notifies the adapter. Only items already in notiList
                        // are affected.
                        for (int i = 0; i < notiList.size(); i++) {
                            notiList.get(i).setIsRead("true");
                        }
                    }
                } else {
                    response.setError(true);
                }
                return response;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
            @Override
            public void onNext(Object obj) {
                handleResponse((PagingResponse) obj);
            }

            public void handleResponse(PagingResponse response) {
                // onStart showed the loader when the request was subscribed, and both the success
                // and the error path hide it.
                showLoading(false, null);
                if (!response.isError()) {
                    if (response.isDataAvailable()) {
                        adapter.notifyDataSetChanged();
                        // The ids are saved only after a response with data, so a refused request
                        // leaves the stored list unchanged.
                        saveReadIds();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                showLoading(false, null);
                generalFunctions.showGeneralMessage("", getString(R.string.message_general_error));
            }

            @Override
            public void onComplete() {}

            @Override
            protected void onStart() {
                super.onStart();
                showLoading(true, null);
            }
        }));
    }

    public void registerNotiReceiver() {
        // Falls back to a receiver that ignores broadcasts if onCreate has not set one.
        if (notiReceiver == null) {
            notiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {}
            };
        }

        // Unregistering first keeps repeated calls from registering the same receiver twice.
        unregisterNotiReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.NOTI_BROADCAST_ACTION);
        // RECEIVER_NOT_EXPORTED stops other apps from delivering this action, so only broadcasts
        // from inside the app reach the receiver.
        ContextCompat.registerReceiver(this, notiReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregisterNotiReceiver() {
        if (notiReceiver != null) {
            // unregisterReceiver throws for a receiver that is not registered, as on the first
            // onResume before any registration. The exception is only logged, so the caller goes
            // on.
            try {
                unregisterReceiver(notiReceiver);
            } catch (Exception e) {
                util.log.Logger.logException(e);
            }
        }
    }
}
