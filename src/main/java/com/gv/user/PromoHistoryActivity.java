/*
 * Shows the user's promotion wallet balance and points from a profile JSON passed in the intent,
 * and a paged list of promotion transactions fetched from the server. ButterKnife fills the
 * annotated view fields through PromoHistoryActivity_ViewBinding before they are used. loadHistory
 * serves the first load, swipe refresh and error retry. It sends nextPage and, on success, either
 * replaces items (when nextPage is empty) or appends to them, then stores the next page token. A
 * failed first page shows mErrorView with a retry that calls loadHistory again.
 */
package com.gv.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.PromoHistoryAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.model.response.CheckTransactionsResponse;
import com.ui.ErrorView;

import config.ConfigManager;

import h5.g_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.ApiSubscriber;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppConstants;

public class PromoHistoryActivity extends BaseActivity {
    @BindView(R.id.availableWallet)
    TextView availableWallet;

    @BindView(R.id.totalPoints)
    TextView totalPoints;

    @BindView(R.id.noHistory)
    TextView noHistory;

    @BindView(R.id.rvHistory)
    RecyclerView rvHistory;

    @BindView(R.id.wipeRefresh)
    SwipeRefreshLayout wipeRefresh;

    @BindView(R.id.errorView)
    ErrorView mErrorView;

    @BindView(R.id.promoNote)
    TextView promoNote;

    @BindView(R.id.toolbar)
    MaterialToolbar toolbar;


    /**
     * Profile JSON from the USER_PROFILE_JSON extra. Its fields are read with
     * GeneralFunctions.getJsonValue for the header texts.
     */
    String userProfileJson = "";
    PromoHistoryAdapter adapter;
    /**
     * Rows for the adapter, one map per transaction with the keys iBalance, tDescription,
     * dDateOrig and eType.
     */
    private List<HashMap<String, String>> items = new ArrayList<>();
    /**
     * Page token sent with the next request. Empty means the first page, and it is reset to empty
     * when the server reports "" or "0" as NextPage.
     */
    private String nextPage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_history);
        // bind must run right after setContentView and before any annotated field is used.
        ButterKnife.bind(this);

        userProfileJson = getIntent().getStringExtra("USER_PROFILE_JSON");

        promoNote.setText(ConfigManager.getInstance().promotionNote);

        availableWallet.setText(generalFunc.formatAmount(GeneralFunctions.getJsonValue("user_available_fPromotion_wallet", userProfileJson)));
        totalPoints.setText(String.format(getString(R.string.text_user_point), GeneralFunctions.getJsonValue("user_accumlate", userProfileJson)));

        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PromoHistoryAdapter(this, generalFunc, items);
        adapter.setOnItemClickListener(new PromoHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

        rvHistory.setAdapter(adapter);
        rvHistory.setVisibility(View.VISIBLE);

        // A swipe calls loadHistory with the current nextPage, so when more pages remain it
        // appends the next page instead of reloading from the start.
        wipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().s(true);
            getSupportActionBar().t(true);
        }

        loadHistory();
    }

    /**
     * Sets the error texts, shows mErrorView if it is hidden, and installs a retry listener that
     * calls loadHistory. The next error-free result hides the view again.
     */
    private void showError() {
        generalFunc.setErrorTexts(mErrorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");
        if (mErrorView.getVisibility() != View.VISIBLE) {
            mErrorView.setVisibility(View.VISIBLE);
        }
        mErrorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                loadHistory();
            }
        });
    }

    /**
     * Example: the first call sends nextPage "". A reply with NextPage "2" fills items and sets
     * nextPage to "2". The next call sends "2" and appends; if that reply's NextPage is "0",
     * nextPage is reset to "", so the call after that clears items and starts over.
     */
    private void loadHistory() {
        String userID = generalFunc.getMemberId();

        disposables.c(apiService.getPromoTransactionHistory(userID,
                        AppConstants.USER_TYPE, "All", nextPage)
                .n(w5.a_2.b())
                .i(w5.a_2.a())
                .h(new g_2<String, CheckTransactionsResponse>() {
                    @Override
                    public CheckTransactionsResponse apply(String stringResponse) {
                        CheckTransactionsResponse response = new CheckTransactionsResponse();

                        if (stringResponse != null && !stringResponse.equals("")) {
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.STATUS_KEY, stringResponse);
                            response.setDataAvailable(isDataAvail);
                            // The server message is kept only for a non-data reply, where it can
                            // replace the empty-list text.
                            if (!isDataAvail) {
                                response.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, stringResponse));
                            }
                            response.setNextPage(GeneralFunctions.getJsonValue("NextPage", stringResponse));

                            // Transactions are read from the MESSAGE_KEY array whatever the
                            // status. When that array is null or empty, no list is set on the
                            // response.
                            JSONArray arrHistoryList = generalFunc.getJsonArray(AppConstants.MESSAGE_KEY, stringResponse);

                            if (arrHistoryList != null && arrHistoryList.length() > 0) {
                                List<HashMap<String, String>> transactionList = new ArrayList<>();

                                for (int i = 0; i < arrHistoryList.length(); i++) {
                                    JSONObject obj_temp = generalFunc.getJsonObject(arrHistoryList, i);

                                    HashMap<String, String> map = new HashMap<>();

                                    map.put("iBalance", GeneralFunctions.getJsonValue("iBalance", obj_temp.toString()));
                                    map.put("tDescription", GeneralFunctions.getJsonValue("tDescription", obj_temp.toString()));
                                    map.put("dDateOrig", GeneralFunctions.getJsonValue("dDateOrig", obj_temp.toString()));
                                    map.put("eType", GeneralFunctions.getJsonValue("eType", obj_temp.toString()));
                                    transactionList.add(map);
                                }

                                response.setTransactions(transactionList);
                            }

                            response.setAvailableBalance(GeneralFunctions.getJsonValue("user_available_balance", stringResponse));
                        } else {
                            response.setError(true);
                        }
                        return response;
                    }
                })
                .i(e5.a_2.a())
                .o(new ApiSubscriber<CheckTransactionsResponse>() {
                    @Override
                    protected void onRequestStart() {
                        super.onRequestStart();
                        wipeRefresh.setRefreshing(true);
                    }

                    @Override
                    public void onResult(CheckTransactionsResponse response) {
                        wipeRefresh.setRefreshing(false);

                        if (!response.isError()) {
                            mErrorView.setVisibility(View.GONE);
                            // Clearing happens only after an error-free reply, so the old rows
                            // stay on screen until the first page actually answers.
                            if (TextUtils.isEmpty(nextPage)) {
                                items.clear();
                            }


                            if (response.isDataAvailable()) {

                                items.addAll(response.getTransactions());

                                if ("".equals(response.getNextPage()) || "0".equals(response.getNextPage())) {
                                    nextPage = "";
                                } else {
                                    nextPage = response.getNextPage();
                                }
                            } else {
                                // When there are no rows and the server sent a message, that
                                // message, passed through retrieveLabel, becomes the empty-state
                                // text.
                                if (items.size() == 0 && !TextUtils.isEmpty(response.getMessage())) {
                                    noHistory.setText(generalFunc.retrieveLabel("", response.getMessage()));
                                }
                            }

                            if (items.size() == 0) {
                                noHistory.setVisibility(View.VISIBLE);
                            } else {
                                noHistory.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // An error reply shows the error view only for the first page. For
                            // later pages it is silent and keeps nextPage, so the next swipe
                            // requests the same page again.
                            if (TextUtils.isEmpty(nextPage)) {
                                showError();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        wipeRefresh.setRefreshing(false);
                        // A thrown failure shows the error view whatever page was requested.
                        showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
