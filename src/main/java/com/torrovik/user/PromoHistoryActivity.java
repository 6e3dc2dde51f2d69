/*
 * Shows the user's promotion wallet balance and point total, read from the profile JSON in the
 * "USER_PROFILE_JSON" extra, above a list of promotion wallet transactions. loadHistory sends the
 * member id, the app type, the filter "All" and the nextPage cursor. The reply is parsed on a
 * computation thread into maps keyed iBalance, tDescription, dDateOrig and eType, then merged into
 * promoList on the main thread. The adapter renders promoList itself, so the list is changed in
 * place and followed by notifyDataSetChanged. Pull-to-refresh and the error view's retry both call
 * loadHistory again.
 */
package com.torrovik.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adapter.files.PromoHistoryAdapter;
import com.common.AppConstants;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.common.config.LabelStrings;
import com.model.response.CheckTransactionsResponse;
import com.ui.ErrorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoHistoryActivity extends BaseActivity {

    @BindView(R.id.rvHistory)
    RecyclerView rvHistory;

    PromoHistoryAdapter adapter;

    @BindView(R.id.noHistory)
    TextView noHistory;
    @BindView(R.id.availableWallet)
    TextView availableWallet;
    @BindView(R.id.promoNote)
    TextView promoNote;
    @BindView(R.id.totalPoints)
    TextView totalPoints;
    @BindView(R.id.errorView)
    ErrorView mErrorView;

    String userProfileJson = "";
    @BindView(R.id.pointHolder)
    LinearLayout pointHolder;
    @BindView(R.id.backImgView)
    ImageView backImgView;
    @BindView(R.id.walletIcon)
    ImageView walletIcon;
    @BindView(R.id.wipeRefresh)
    SwipeRefreshLayout wipeRefresh;
    private List < HashMap < String, String >> promoList = new ArrayList < > ();
    /**
     * An empty nextPage marks the next load as a first-page load, which clears the list before
     * adding results.
     */
    private String nextPage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_history);
        // Binding must follow setContentView so that the annotated views exist before any of them
        // is used below.
        ButterKnife.bind(PromoHistoryActivity.this);

        // Both header values are looked up by key in this JSON. The wallet amount goes through
        // formatAmount, and the points are put into a format string.
        userProfileJson = getIntent().getStringExtra("USER_PROFILE_JSON");

        backImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        walletIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        promoNote.setText(LabelStrings.getInstance().walletPromoNote);

        availableWallet.setText(generalFunc.formatAmount(GeneralFunctions.getJsonValue("user_available_fPromotion_wallet", userProfileJson)));

        totalPoints.setText(String.format(getString(R.string.text_user_point), GeneralFunctions.getJsonValue("user_accumlate", userProfileJson)));

        pointHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(PromoHistoryActivity.this);
        rvHistory.setLayoutManager(mLayoutManager);

        // The adapter is given promoList itself, which is why the handler changes that list in
        // place instead of replacing it.
        adapter = new PromoHistoryAdapter(PromoHistoryActivity.this, generalFunc, promoList);
        adapter.setOnItemClickListener(new PromoHistoryAdapter.HistoryClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        rvHistory.setAdapter(adapter);
        rvHistory.setVisibility(View.VISIBLE);

        wipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reuses the current nextPage, so the list is cleared first only while
                // nextPage is empty.
                loadHistory();
            }
        });

        loadHistory();
    }

    private void loadHistory() {

        disposables.add(apiService.getPromoTransactionHistory(generalFunc.getMemberId(), AppConstants.APP_TYPE, "All", nextPage).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.computation()).map(new io.reactivex.functions.Function < String, CheckTransactionsResponse > () {
            @Override
            public CheckTransactionsResponse apply(String responseString) {

                CheckTransactionsResponse checkTransactionsResponse = new CheckTransactionsResponse();
                if (responseString != null && !responseString.equals("")) {

                    boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, responseString);
                    checkTransactionsResponse.setDataAvailable(isDataAvail);

                    // The server's message is kept only when there is no data, for use as the
                    // empty-list text.
                    if (!isDataAvail) {
                        String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString);
                        checkTransactionsResponse.setMessage(message);
                    }

                    // NextPage is read whatever the action result is.
                    checkTransactionsResponse.setNextPage(GeneralFunctions.getJsonValue("NextPage", responseString));

                    JSONArray msgArr = generalFunc.getJsonArray(AppConstants.MESSAGE_KEY, responseString);

                    // A missing or empty array leaves the transactions unset. Each element is
                    // reduced to the four string fields the adapter reads.
                    if (msgArr != null && msgArr.length() > 0) {
                        ArrayList < HashMap < String, String >> list = new ArrayList < > ();

                        for (int i = 0; i < msgArr.length(); i++) {
                            JSONObject obj = generalFunc.getJsonObject(msgArr, i);
                            HashMap < String, String > map = new HashMap < > ();
                            map.put("iBalance", GeneralFunctions.getJsonValue("iBalance", obj.toString()));
                            map.put("tDescription", GeneralFunctions.getJsonValue("tDescription", obj.toString()));
                            map.put("dDateOrig", GeneralFunctions.getJsonValue("dDateOrig", obj.toString()));
                            map.put("eType", GeneralFunctions.getJsonValue("eType", obj.toString()));

                            list.add(map);
                        }

                        checkTransactionsResponse.setTransactions(list);
                    }

                    checkTransactionsResponse.setAvailableBalance(GeneralFunctions.getJsonValue("user_available_balance", responseString));

                } else {
                    checkTransactionsResponse.setError(true);
                }

                return checkTransactionsResponse;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object obj) {
                handleResponse((CheckTransactionsResponse) obj);
            }

            public void handleResponse(CheckTransactionsResponse checkTransactionsResponse) {

                // The spinner that onStart turned on is stopped before any outcome is handled.
                wipeRefresh.setRefreshing(false);

                if (!checkTransactionsResponse.isError()) {
                    mErrorView.setVisibility(View.GONE);


                    // Clearing only when nextPage is empty makes a first-page load replace the
                    // list, while a later page is appended.
                    if (TextUtils.isEmpty(nextPage)) {
                        promoList.clear();

                    }

                    if (checkTransactionsResponse.isDataAvailable()) {


                        promoList.addAll(checkTransactionsResponse.getTransactions());

                        // Both an empty and a "0" NextPage end paging. A value of "3" is kept and
                        // sent with the next load, while "0" resets nextPage to empty, so the next
                        // load starts again from the first page.
                        if (!"".equals(checkTransactionsResponse.getNextPage()) && !"0".equals(checkTransactionsResponse.getNextPage())) {
                            nextPage = checkTransactionsResponse.getNextPage();

                        } else {
                            nextPage = "";

                        }


                    } else {

                        // The server message replaces the empty-list text only when nothing has
                        // been loaded. With earlier rows shown, it is ignored.
                        if (promoList.size() == 0 && !TextUtils.isEmpty(checkTransactionsResponse.getMessage())) {
                            noHistory.setText(generalFunc.getLabel("", checkTransactionsResponse.getMessage()));

                        }

                    }

                    // The empty-list text is shown or hidden from the list size after the merge,
                    // for both data and no-data replies.
                    if (promoList.size() == 0) {
                        noHistory.setVisibility(View.VISIBLE);

                    } else {
                        noHistory.setVisibility(View.GONE);

                    }

                    adapter.notifyDataSetChanged();
                } else {
                    // A null or empty body shows the error view only on a first-page load. On
                    // later pages it is silent and the current list stays.
                    if (TextUtils.isEmpty(nextPage)) {
                        showError();

                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                wipeRefresh.setRefreshing(false);
                // A thrown error shows the error view whatever page was requested.
                showError();

            }

            @Override
            public void onComplete() {

            }

            @Override
            protected void onStart() {
                super.onStart();
                // The spinner is turned on when the request is subscribed, which covers the first
                // load and retries that were not started by a pull.
                wipeRefresh.setRefreshing(true);
            }
        }));
    }

    private void showError() {
        // The error view takes its text from the two label keys. The retry listener is set again
        // on each call and reruns loadHistory with the current nextPage.
        generalFunc.generateErrorView(mErrorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");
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
}
