/*
 * Loads the member's wallet balances and shows them, switching between a progress bar, the
 * scrollable content and an error view. loadWalletHistory sends the request on an IO thread and
 * parses the main and promotion balances on a computation thread. It then fills, on the main
 * thread, text views that belong to the host activity's layout. A failed or empty reply shows the
 * error view, whose retry runs the load again with the progress bar. The subscription is kept in
 * disposables.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.AppConstants;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.model.response.CheckTransactionsResponse;
import com.ui.ErrorView;
import com.ui.MaterialRippleLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class ViFragment extends BaseFragment {

    public GeneralFunctions generalFunctions;
    ProgressBar walletProgress;
    ErrorView errorView;
    private ScrollView contentScroll;
    String pendingRequestId = "";
    boolean isLoading = false;
    /**
     * Sent as the last argument of the transaction history request.
     */
    String historyType = "1";

    public ViFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vicuatoi, container, false);
        generalFunctions = new GeneralFunctions(getActivity());
        errorView = (ErrorView) view.findViewById(R.id.errorView);
        // The scroll view id comes from this app's R class.
        contentScroll = (ScrollView) view.findViewById(R.id.scrollView);

        walletProgress = (ProgressBar) view.findViewById(R.id.loading_wallet_history);

        MaterialRippleLayout btnType1 = (MaterialRippleLayout) view.findViewById(R.id.btn_type1);
        Button viewTransactionBtn = (Button) btnType1.getChildView();
        viewTransactionBtn.setText("Xem giao dịch");
        // Loads once when the view is built, with the progress bar shown.
        loadWalletHistory(false);
        return view;
    }

    /**
     * loadAfter marks a background refresh: the progress bar is not forced on, and an empty reply
     * leaves the current display instead of showing the error view, though a request error still
     * shows it.
     */
    public void loadWalletHistory(boolean loadAfter) {


        // Any earlier error view is hidden first so the content can show again.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
        }

        if (walletProgress.getVisibility() != View.VISIBLE && !loadAfter) {
            walletProgress.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
        }

        disposables.add(apiService.getTransactionHistory(generalFunctions.getMemberId(), AppConstants.USER_TYPE, null, historyType)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, CheckTransactionsResponse>() {
                    @Override
                    public CheckTransactionsResponse apply(String response) {
                        CheckTransactionsResponse transactionsResponse = new CheckTransactionsResponse();
                        // A null or empty reply is marked failed; otherwise both balances are read
                        // out of the JSON by key.
                        if (response != null && !response.equals("")) {
                            String balance = GeneralFunctions.getJsonValue("user_available_main_wallet", response);
                            String promoBalance = GeneralFunctions.getJsonValue("user_available_fPromotion_wallet", response);
                            transactionsResponse.setLblBalance(balance);
                            transactionsResponse.setPromoWallet(promoBalance);

                        } else {
                            transactionsResponse.setIsFailed(true);
                        }

                        return transactionsResponse;

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<CheckTransactionsResponse>() {
                    @Override
                    public void onNext(CheckTransactionsResponse response) {
                        // Runs on the main thread; the content is made visible whatever the
                        // outcome, and the balances go into views found through the activity, not
                        // through this fragment's view.
                        hideProgressBar();
                        contentScroll.setVisibility(View.VISIBLE);
                        if (!response.getIsFailed()) {
                            ((TextView) getActivity().findViewById(R.id.yourBalTxt)).setText("Ví chính");
                            ((TextView) getActivity().findViewById(R.id.walletamountTxt)).setText(generalFunctions.formatAmount(response.getLblBalance()));
                            ((TextView) getActivity().findViewById(R.id.walletpromoamountTxt)).setText(generalFunctions.formatAmount(response.getPromoWallet()));

                        } else if (!loadAfter) {
                            showError();
                        }

                        isLoading = false;


                    }

                    // Any request or parsing error shows the error view, even for a loadAfter
                    // refresh.
                    @Override
                    public void onError(Throwable e) {
                        isLoading = false;
                        hideProgressBar();
                        contentScroll.setVisibility(View.VISIBLE);
                        showError();
                    }

                    @Override
                    public void onComplete() {


                    }
                }));
    }


    public void hideProgressBar() {
        // Changes visibility only if the bar is showing, so repeated calls have no further effect.
        if (walletProgress.getVisibility() == View.VISIBLE) {
            walletProgress.setVisibility(View.GONE);

        }
    }

    public void showError() {

        hideProgressBar();

        // Fills the error view from the two label keys, then makes it visible in place of the
        // content.
        generalFunctions.generateErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");

        if (errorView.getVisibility() != View.VISIBLE) {

            errorView.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);

        }

        // Retry reloads with loadAfter false, so the progress bar is shown again.
        errorView.setOnRetryListener(() -> retryLoad());
    }

    private void retryLoad() {
        loadWalletHistory(false);

    }


}
