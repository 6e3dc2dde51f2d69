/*
 * Shows the signed-in member's booking history as a paged list, with pull-to-refresh, load-more on
 * scroll and a per-row cancel action. loadBookings requests a page on an IO thread, converts the
 * JSON reply into row maps on a computation thread, then merges the rows into the shared bookings
 * list on the main thread. The paging fields nextPage, hasNextPage and loadingMore are shared by
 * the scroll listener, loadBookings and resetPaging, and they decide when another page may be
 * requested. Cancelling a booking asks for a reason in a dialog, sends it, and then reloads from
 * the first page.
 */
package com.zalnevan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adapter.files.BookingAdapter;
import com.common.AppConstants;
import com.common.AppUtils;
import com.event.NewBookingAvailable;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.common.config.LabelStrings;
import com.torrovik.user.R;
import com.model.response.PagingResponse;
import com.ui.ErrorView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookingFragment extends BaseFragment implements BookingAdapter.OnBookingCancelListener {

    /**
     * Inflated once per view creation; the other views below are looked up from it.
     */
    View rootView;

    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar loadingProgressBar;
    TextView noRidesText;
    RecyclerView bookingsRecyclerView;
    ErrorView errorView;

    /**
     * Holds a reference to the same bookings list, so every change to bookings must be followed by
     * notifyDataSetChanged.
     */
    BookingAdapter adapter;
    ArrayList<HashMap<String, String>> bookings;

    GeneralFunctions utils;

    /**
     * True while a load-more request is in flight; it stops the scroll listener from firing a
     * second request for the same page.
     */
    boolean loadingMore = false;
    /**
     * Set only when the last successful reply carried a usable NextPage value; resetPaging clears
     * it.
     */
    boolean hasNextPage = false;
    /**
     * Cleared by the first fresh load, so the full-screen progress bar appears only on that load,
     * and new-booking events are ignored until then.
     */
    boolean firstLoad = true;

    /**
     * Page token from the last reply; it is sent only with load-more requests and is empty when
     * there is no further page.
     */
    String nextPage = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_booking, container, false);

        // The isRegistered check keeps a re-created view from registering twice; onDestroyView
        // undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_my_bookings);
        noRidesText = (TextView) rootView.findViewById(R.id.noRidesTxt);
        bookingsRecyclerView = (RecyclerView) rootView.findViewById(R.id.myBookingsRecyclerView);
        errorView = (ErrorView) rootView.findViewById(R.id.errorView);

        utils = new GeneralFunctions(getContext());

        bookings = new ArrayList<>();
        // The adapter and the fragment share this list instance; onNext clears it or adds to it in
        // place.
        adapter = new BookingAdapter(getActivity(), bookings, utils, false);
        bookingsRecyclerView.setAdapter(adapter);
        adapter.setListener(this);

        // Loads the next page once the end of the list is reached
        bookingsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Number of rows currently attached, which is roughly the visible window rather
                // than a position.
                int lastItemPos = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();

                // Visible count plus first visible position equals the total only at the bottom,
                // e.g. 5 visible from position 15 with 20 items gives 5 + 15 = 20 and triggers a
                // load.
                if (lastItemPos + ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == totalItemCount
                        && !loadingMore && hasNextPage) {
                    // Set before the request starts, so later scroll events in the same gesture
                    // fail the !loadingMore test.
                    loadingMore = true;
                    adapter.showFooter();
                    loadBookings(true);
                } else if (!hasNextPage) {
                    adapter.hideFooter();
                }
            }
        });

        // Initial fresh load; it also clears firstLoad.
        loadBookings(false);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is a fresh load, so it resets the page token and replaces the list
                // when the reply arrives.
                loadBookings(false);
            }
        });

        return rootView;
    }

    @Override
    public void onCancelClick(View view, final int pos) {
        // Guards against stale positions, e.g. a click delivered after the list was cleared by a
        // refresh.
        if (bookings != null && bookings.size() > 0 && pos >= 0 && pos < bookings.size() && bookings.get(pos) != null) {
            showCancelDialog(bookings.get(pos).get("iCabBookingId"));
        }
    }

    public void loadBookings(final boolean isLoadMore) {

        // Any earlier error screen is hidden before retrying so it does not cover new results.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }

        if (!isLoadMore && firstLoad) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            firstLoad = false;
        }

        // A fresh load starts from the first page and passes a null page. Rows from earlier pages
        // are discarded when its response arrives, so rows are never duplicated.
        if (!isLoadMore) {
            nextPage = "";
        }

        // Without arguments the booking type is sent as an empty string.
        String application_type = getArguments() != null ? getArguments().getString("BOOKING_TYPE") : "";

        Observable<String> myBookingsObservable = apiService.getBookingHistory(
                utils.getMemberId(),
                AppConstants.USER_TYPE,
                application_type,
                isLoadMore ? nextPage : null);

        // The network call runs on IO, JSON parsing on the computation pool, and all view and list
        // changes on the main thread; the subscription goes into disposables.
        disposables.add(myBookingsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String responseString) {
                        PagingResponse response = new PagingResponse();

                        // A null or empty body is treated as a failed request rather than as an
                        // empty list.
                        if (responseString != null && !responseString.equals("")) {

                            ArrayList<HashMap<String, String>> dataList = new ArrayList<>();

                            // If the status key is not set, the reply carries a message instead of
                            // rows.
                            if (GeneralFunctions.checkDataAvail(AppConstants.STATUS_KEY, responseString)) {
                                response.setIsDataAvailable(true);

                                // This local variable shadows the field; the field is updated only
                                // in onNext on the main thread.
                                String nextPage = GeneralFunctions.getJsonValue("NextPage", responseString);
                                response.setNextPage(nextPage);

                                JSONArray myBookings = utils.getJsonArray(AppConstants.MESSAGE_KEY, responseString);
                                if (myBookings != null && myBookings.length() > 0) {
                                    for (int i = 0; i < myBookings.length(); i++) {
                                        JSONObject obj_temp = utils.getJsonObject(myBookings, i);
                                        HashMap<String, String> mapData = new HashMap<>();
                                        mapData.put("dBooking_dateOrig", GeneralFunctions.getJsonValue("dBooking_dateOrig", obj_temp.toString()));
                                        mapData.put("vSourceAddresss", GeneralFunctions.getJsonValue("vSourceAddresss", obj_temp.toString()));
                                        mapData.put("tDestAddress", GeneralFunctions.getJsonValue("tDestAddress", obj_temp.toString()));
                                        mapData.put("vBookingNo", GeneralFunctions.getJsonValue("vBookingNo", obj_temp.toString()));
                                        mapData.put("eStatus", GeneralFunctions.getJsonValue("eStatus", obj_temp.toString()));
                                        // eStatusV keeps the raw status value while eStatus is
                                        // replaced with a display label below.
                                        mapData.put("eStatusV", GeneralFunctions.getJsonValue("eStatus", obj_temp.toString()));
                                        mapData.put("iCabBookingId", GeneralFunctions.getJsonValue("iCabBookingId", obj_temp.toString()));
                                        mapData.put("eType", GeneralFunctions.getJsonValue("eType", obj_temp.toString()));
                                        // Replace the raw status with its display label
                                        switch (mapData.get("eStatus")) {
                                            case "Completed":
                                                mapData.put("eStatus", LabelStrings.getInstance().assigned);
                                                break;

                                            case "Cancel":
                                                mapData.put("eStatus", LabelStrings.getInstance().cancelled);
                                                break;

                                            case "Pending":
                                                mapData.put("eStatus", LabelStrings.getInstance().pending);
                                                break;

                                            default:
                                                break;
                                        }

                                        // A driver cancellation overrides whatever label the
                                        // switch chose, including for statuses it left unchanged.
                                        if (GeneralFunctions.getJsonValue("eCancelBy", obj_temp.toString()).equals("Driver")) {
                                            mapData.put("eStatus", LabelStrings.getInstance().cancelledByDriver);
                                        }

                                        // Each row carries its own label texts and its raw JSON,
                                        // so the adapter reads everything from the map.
                                        mapData.put("LBL_BOOKING_NO", LabelStrings.getInstance().booking);
                                        mapData.put("LBL_CANCEL_BOOKING", LabelStrings.getInstance().cancelBooking);
                                        mapData.put("LBL_Status", LabelStrings.getInstance().status);
                                        mapData.put("JSON", obj_temp.toString());
                                        mapData.put("LBL_PICK_UP_LOCATION", utils.getLabel("", "LBL_PICK_UP_LOCATION"));
                                        mapData.put("LBL_DEST_LOCATION", utils.getLabel("", "LBL_DEST_LOCATION"));
                                        dataList.add(mapData);
                                    }
                                }

                            } else {
                                response.setIsDataAvailable(false);
                                // The message value from the reply is used as a label key, and the
                                // resolved label becomes the empty-state text.
                                response.setMessage(utils.getLabel("", GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString)));
                            }
                            // Set even when the array was missing or empty, so onNext gets an
                            // empty list and not null.
                            response.setDataMap(dataList);
                        } else {
                            response.setIsFailed(true);
                        }
                        return response;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<PagingResponse>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(PagingResponse response) {
                        // Both the swipe spinner and the first-load progress bar are stopped for
                        // every reply, failed or not.
                        swipeRefreshLayout.setRefreshing(false);
                        hideLoading();
                        if (!response.getIsFailed()) {
                            if (!isLoadMore) {
                                // Clearing happens only when the reply arrives, so the old rows
                                // stay visible during a refresh.
                                bookings.clear();
                            }
                            if (response.getIsDataAvailable()) {
                                bookings.addAll(response.getDataMap());

                                // An empty NextPage or "0" both mean the last page has been
                                // reached.
                                if (!"".equals(response.getNextPage()) && !"0".equals(response.getNextPage())) {
                                    nextPage = response.getNextPage();
                                    hasNextPage = true;
                                } else {
                                    resetPaging();
                                }
                                // With no rows after merging, the empty-state text shows instead
                                // of the list.
                                noRidesText.setVisibility(bookings.size() > 0 ? View.GONE : View.VISIBLE);
                            } else {
                                // An "unavailable" reply while rows already exist, for example on
                                // a later page, leaves those rows in place and ends paging.
                                resetPaging();
                                if (bookings.size() == 0) {
                                    if (!TextUtils.isEmpty(response.getMessage())) {
                                        noRidesText.setText(response.getMessage());
                                    }
                                    noRidesText.setVisibility(View.VISIBLE);
                                } else {
                                    noRidesText.setVisibility(View.GONE);
                                }
                            }
                            // Runs after each non-failed reply, covering both the cleared and the
                            // appended cases.
                            adapter.notifyDataSetChanged();
                        } else {
                            // A failed load-more is dropped without an error screen, so the rows
                            // already loaded stay usable; only a failed fresh load replaces the
                            // list with the error view.
                            if (!isLoadMore) {
                                resetPaging();
                                showErrorView();
                            }
                        }
                        // Releases the scroll listener's guard whatever the outcome, so the next
                        // scroll to the bottom can retry.
                        loadingMore = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A thrown error keeps the existing rows; only the empty-state text
                        // reflects whether any are present.
                        loadingMore = false;
                        swipeRefreshLayout.setRefreshing(false);
                        hideLoading();
                        noRidesText.setVisibility(bookings.size() > 0 ? View.GONE : View.VISIBLE);
                    }
                }));
    }

    /**
     * Ends paging: the empty token and false hasNextPage stop the scroll listener from loading
     * more, and the footer spinner is removed.
     */
    public void resetPaging() {
        nextPage = "";
        hasNextPage = false;
        loadingMore = false;
        adapter.hideFooter();
    }

    public void hideLoading() {
        if (loadingProgressBar.getVisibility() == View.VISIBLE) {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    public void showErrorView() {
        hideLoading();
        // The error view's texts come from the two label keys given here.
        utils.generateErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");
        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
        }
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                // Retry restarts from the first page, not from the page that failed.
                loadBookings(false);
            }
        });
    }


    public void showCancelDialog(final String iOrderId) {

        // Returns quietly if the fragment is detached, since the dialog needs an activity context.
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_input_dialog, null);
        builder.setView(view);

        TextView titleTv = view.findViewById(R.id.tv_title);
        TextView messageTv = view.findViewById(R.id.tv_message);
        final EditText otpEdt = view.findViewById(R.id.edt_input);
        // The layout's own confirm button is hidden; the dialog's positive and negative buttons
        // are used instead.
        view.findViewById(R.id.button_confirm).setVisibility(View.GONE);

        titleTv.setText(LabelStrings.getInstance().cancelBooking);
        messageTv.setText(LabelStrings.getInstance().bookingCancelReason);


        // Null listeners here are replaced after show(), since the buttons only exist once the
        // dialog is shown.
        builder.setPositiveButton(LabelStrings.getInstance().okButton, null);
        builder.setNegativeButton(LabelStrings.getInstance().cancel, null);

        final AlertDialog dialog = builder.create();

        dialog.show();
        // Set after show() so the dialog stays open while the reason is empty
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> confirmCancel(otpEdt, dialog, iOrderId, v));

        // Cancel only closes the dialog and sends nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> dismissDialog(dialog, v));
    }

    private void confirmCancel(EditText otpEdt, AlertDialog dialog, final String iOrderId, View v) {
        // An empty reason marks the field with an error and returns, leaving the dialog open for
        // correction.
        if (!AppUtils.hasEditTextContent(otpEdt)) {
            otpEdt.setError(LabelStrings.getInstance().fieldRequiredError);
            return;
        }

        dialog.dismiss();
        // The dialog is dismissed before the request, and the trimmed text is sent as the reason.
        cancelBooking(iOrderId, AppUtils.getTrimmedEditText(otpEdt));
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Sends the cancellation and, when the reply reports success, reloads the list from the first
     * page so the row's new status is shown.
     */
    public void cancelBooking(String iOrderId, String reason) {
        disposables.add(apiService.cancelBooking(
                AppConstants.USER_TYPE,
                utils.getMemberId(),
                iOrderId,
                reason)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String responseString) {
                        PagingResponse response = new PagingResponse();
                        // As in loadBookings, an empty body counts as failure; otherwise the
                        // status flag and the label looked up from the message key are passed on.
                        if (responseString != null && !responseString.equals("")) {
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.STATUS_KEY, responseString);

                            response.setIsDataAvailable(isDataAvail);
                            response.setMessage(utils.getLabel("", GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString)));
                        } else {
                            response.setIsFailed(true);
                        }
                        return response;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<PagingResponse>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        // onStart runs at subscription, before the request, so the loader is
                        // visible for the whole call.
                        showLoader(true, null);
                    }

                    @Override
                    public void onNext(PagingResponse response) {
                        showLoader(false, null);
                        if (response.getIsFailed()) {
                            utils.showError();
                        } else {
                            if (response.getIsDataAvailable()) {
                                // Only a successful cancellation triggers a fresh reload; the
                                // server message is shown in either case.
                                loadBookings(false);
                                utils.showGeneralMessage("", response.getMessage());
                            } else {
                                utils.showGeneralMessage("", response.getMessage());

                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoader(false, null);
                        // Thrown errors show a generic text instead of the server message.
                        utils.showGeneralMessage("",
                                getString(R.string.message_general_error));
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewBookingAvailableEvent(NewBookingAvailable event) {

        // Events can arrive while the fragment is not attached; those are ignored.
        if (!isAdded())
            return;

        // Skipped until the first load has begun, so the event cannot start a second fresh load
        // alongside the initial one.
        if (!firstLoad) {
            loadBookings(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so no events reach a fragment without a view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
