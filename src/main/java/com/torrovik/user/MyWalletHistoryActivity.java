/*
 * Lists the member's wallet transactions page by page and shows the balance. Every request goes
 * through loadTransactions. onCreate, pull-to-refresh and the error view's retry ask for page "1"
 * and replace the list, while the scroll listener asks for the page in nextPage and appends.
 * Parsing runs off the main thread into a CheckTransactionsResponse. The main-thread subscriber
 * then updates the shared transactions list, nextPage and isLoading, and refreshes the adapter.
 */
package com.torrovik.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adapter.files.PromoHistoryAdapter;
import com.common.AppConstants;
import com.model.response.CheckTransactionsResponse;
import com.network.ApiSubscriber;
import com.ui.ErrorView;
import com.zenvitor.files.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member's wallet transactions (getTransactionHistory), page by page with the server's
 * NextPage token, and the main wallet balance. Pull-to-refresh reloads from the first page;
 * reaching the end of the list loads the next page.
 */
public class MyWalletHistoryActivity extends BaseActivity {

    RecyclerView rvHistory;
    SwipeRefreshLayout wipeRefresh;
    TextView noHistory, availableWallet;
    ErrorView errorView;

    PromoHistoryAdapter adapter;
    /**
     * The adapter holds this same list, so rows are changed in place and then announced with
     * notifyDataSetChanged.
     */
    private List<HashMap<String, String>> transactions = new ArrayList<>();

    /**
     * Empty while the first page is wanted; otherwise the token of the next page.
     */
    private String nextPage = "";
    /**
     * Set for the whole request, so repeated onScrolled calls at the bottom start no second page
     * load.
     */
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_history);

        rvHistory = findViewById(R.id.rvHistory);
        wipeRefresh = findViewById(R.id.wipeRefresh);
        noHistory = findViewById(R.id.noHistory);
        availableWallet = findViewById(R.id.availableWallet);
        errorView = findViewById(R.id.errorView);
        // The shared layout's points note and total are hidden; this screen shows the wallet
        // balance instead.
        findViewById(R.id.promoNote).setVisibility(View.GONE);
        findViewById(R.id.totalPoints).setVisibility(View.GONE);

        // the layout's own heading and back arrow, as on the points history
        ((TextView) findViewById(R.id.titleTxt)).setText(generalFunc.getLabel("Lịch sử giao dịch", "LBL_VIEW_TRANS_HISTORY"));
        findViewById(R.id.backImgView).setOnClickListener(v -> onBackPressed());

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvHistory.setLayoutManager(layoutManager);
        adapter = new PromoHistoryAdapter(this, generalFunc, transactions);
        rvHistory.setAdapter(adapter);

        rvHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A next page is asked for once the last row is on screen, no request is running
                // and the server gave a page token.
                if (!isLoading && !TextUtils.isEmpty(nextPage)
                        && layoutManager.findLastVisibleItemPosition() == transactions.size() - 1) {
                    loadTransactions(true);
                }
            }
        });

        wipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTransactions(false);
            }
        });

        loadTransactions(false);
    }

    /**
     * isLoadMore false asks for the first page and replaces the list; true appends the next page.
     */
    public void loadTransactions(final boolean isLoadMore) {
        // Any error view left from an earlier failure is hidden before the new request.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
        isLoading = true;
        // The first page is always asked for as "1"; nextPage is used only for appends.
        String page = isLoadMore ? nextPage : "1";

        disposables.add(apiService.getTransactionHistory(generalFunc.getMemberId(), AppConstants.USER_TYPE, "All", page)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, CheckTransactionsResponse>() {
                    @Override
                    public CheckTransactionsResponse apply(String responseString) {
                        CheckTransactionsResponse response = new CheckTransactionsResponse();
                        // A null or empty reply is an error, not an empty list.
                        if (responseString == null || responseString.equals("")) {
                            response.setError(true);
                            return response;
                        }

                        boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, responseString);
                        response.setDataAvailable(isDataAvail);
                        // The balance is read whether or not the reply has rows.
                        response.setLblBalance(GeneralFunctions.getJsonValue("user_available_main_wallet", responseString));

                        ArrayList<HashMap<String, String>> list = new ArrayList<>();
                        if (isDataAvail) {
                            response.setNextPage(GeneralFunctions.getJsonValue("NextPage", responseString));
                            JSONArray rows = GeneralFunctions.getJsonArray(AppConstants.MESSAGE_KEY, responseString);
                            // A missing array gives no rows, and entries that cannot be read as
                            // objects are skipped.
                            for (int i = 0; rows != null && i < rows.length(); i++) {
                                JSONObject row = GeneralFunctions.getJsonObject(rows, i);
                                if (row == null) {
                                    continue;
                                }
                                // Each row is copied into a map of these four fields.
                                HashMap<String, String> map = new HashMap<>();
                                map.put("iBalance", GeneralFunctions.getJsonValue("iBalance", row));
                                map.put("tDescription", GeneralFunctions.getJsonValue("tDescription", row));
                                map.put("dDateOrig", GeneralFunctions.getJsonValue("dDateOrig", row));
                                map.put("eType", GeneralFunctions.getJsonValue("eType", row));
                                list.add(map);
                            }
                        } else {
                            response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString));
                        }
                        response.setTransactions(list);
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<CheckTransactionsResponse>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // The refresh spinner also shows during next-page loads, since both kinds
                        // of load go through this subscriber.
                        wipeRefresh.setRefreshing(true);
                    }

                    @Override
                    public void onNext(CheckTransactionsResponse response) {
                        wipeRefresh.setRefreshing(false);
                        isLoading = false;
                        // A failed first page shows the retry view. A failed next page leaves the
                        // list and nextPage as they were, so scrolling to the end again retries
                        // it.
                        if (response.isError()) {
                            if (!isLoadMore) {
                                showError();
                            }
                            return;
                        }

                        // The list is cleared only once a first-page reply has arrived, so a
                        // failed refresh keeps the rows already shown.
                        if (!isLoadMore) {
                            transactions.clear();
                        }
                        // The balance is formatted and refreshed on every successful reply,
                        // appends included.
                        availableWallet.setText(generalFunc.formatAmount(response.getLblBalance()));

                        if (response.isDataAvailable()) {
                            transactions.addAll(response.getTransactions());
                            String next = response.getNextPage();
                            // A token of null, "" or "0" ends paging. Example: NextPage "3" sets
                            // nextPage to "3", and the next scroll to the last row asks for page
                            // "3"; a later NextPage "0" clears it and stops further loads.
                            nextPage = (next == null || "".equals(next) || "0".equals(next)) ? "" : next;
                        } else {
                            // A reply without data also ends paging. Its message replaces the
                            // empty-list text only when no rows are shown.
                            nextPage = "";
                            if (transactions.size() == 0 && !TextUtils.isEmpty(response.getMessage())) {
                                noHistory.setText(generalFunc.getLabel("", response.getMessage()));
                            }
                        }

                        noHistory.setVisibility(transactions.size() == 0 ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        wipeRefresh.setRefreshing(false);
                        isLoading = false;
                        // As with a failed reply, a network error on a next page shows nothing and
                        // keeps nextPage for another try.
                        if (!isLoadMore) {
                            showError();
                        }
                    }
                }));
    }

    /**
     * The retry reloads from the first page; this view is shown only for first-page failures.
     */
    private void showError() {
        generalFunc.generateErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");
        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
        }
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                loadTransactions(false);
            }
        });
    }
}
