/*
 * Shows a bottom sheet of countries fetched from the server and reports the chosen country code to
 * a CountrySelectListener, then dismisses. onCreate builds the GeneralFunctions helper and the API
 * service. onCreateView finds the views, creates the list and starts loadCountries. That method
 * fetches the JSON on the io scheduler, flattens it into the countries list on the computation
 * scheduler, and builds the adapter or shows a message on the main thread. The error view's retry
 * runs the same load again. The subscription is held in a CompositeDisposable that is cleared in
 * onDestroyView, so a pending result is not delivered after the view is gone.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.files.CountryListAdapter;

import com.network.ApiServiceFactory;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.model.response.PagingResponse;
import com.network.APIService;
import com.ui.ErrorView;
import com.ui.pinnedListView.CountryListItem;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.functions.Function;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.common.AppConstants;

public class SelectCountryBottomSheetFragment extends BottomSheetDialogFragment implements CountryListAdapter.OnItemClickListener {
    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface CountrySelectListener {
        void onCountrySelected(String countryCode);
    }

    private GeneralFunctions generalFunctions;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ErrorView errorView;
    private TextView noResultsText;
    private CountrySelectListener countryListener;

    private ArrayList<CountryListItem> countries;
    private CountryListAdapter adapter;
    private APIService apiService;
    private final CompositeDisposable disposables;
    /**
     * Handed unchanged to the adapter. The no-argument constructor sets it to an empty string and
     * leaves countryListener null, so a selection then only dismisses.
     */
    private final String selectedCountryCode;

    public SelectCountryBottomSheetFragment() {
        this.disposables = new CompositeDisposable();

        this.selectedCountryCode = "";
    }

    public SelectCountryBottomSheetFragment(CountrySelectListener countryListener, String selectedCountryCode) {
        this.disposables = new CompositeDisposable();
        this.countryListener = countryListener;
        this.selectedCountryCode = selectedCountryCode;
    }

    private void hideProgress() {
        // Reached twice on the onError path (directly and through showError); the visibility check
        // keeps the second call harmless.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showError() {
        hideProgress();
        generalFunctions.generateErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");
        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
        }
        // A new retry listener is set on each error. Retry calls loadCountries, which hides the
        // error view again and repeats the request.
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                loadCountries();
            }
        });
    }

    private void loadCountries() {
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Hidden at the start of each load so a message from an earlier attempt doesn't remain.
        noResultsText.setVisibility(View.GONE);

        // The request runs on the io scheduler, the parsing map on the computation scheduler, and
        // the subscriber on the main thread.
        disposables.add(apiService.getCountryList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(final String json) {
                        PagingResponse pagingResponse = new PagingResponse();
                        // A null or empty body is treated as a network error. Otherwise success
                        // follows the response status key, and a failed status returns a response
                        // that is neither successful nor a network error, which leads to the
                        // no-results text.
                        if (json != null && !json.equals("")) {
                            boolean isDataAvail = com.zenvitor.files.GeneralFunctions.checkDataAvail(AppConstants.RESPONSE_STATUS_KEY, json);
                            pagingResponse.setSuccess(isDataAvail);

                            if (isDataAvail) {
                                // Cleared before refilling, so a retry replaces the earlier
                                // entries instead of adding to them.
                                countries.clear();

                                // Flatten the grouped country lists into one list
                                int posCounter = 0;
                                // posCounter counts groups and letterCounter counts countries
                                // across all groups without resetting. For example, groups of 2
                                // and 3 countries give sectionPosition 0,0,1,1,1 and listPosition
                                // 0 to 4.
                                int letterCounter = 0;
                                JSONArray allCountriesArr = generalFunctions.getJsonArray("CountryList", json);

                                for (int i = 0; i < allCountriesArr.length(); i++) {
                                    JSONObject objItem = generalFunctions.getJsonObject(allCountriesArr, i);
                                    JSONArray countryListArr = generalFunctions.getJsonArray("List", objItem.toString());

                                    for (int j = 0; j<countryListArr.length(); j++) {
                                        JSONObject countryItem = generalFunctions.getJsonObject(countryListArr, j);

                                        CountryListItem item = new CountryListItem(0,
                                                com.zenvitor.files.GeneralFunctions.getJsonValue("vCountry", countryItem.toString()));

                                        item.sectionPosition = posCounter;
                                        item.listPosition = letterCounter++;

                                        item.setCountryCode(com.zenvitor.files.GeneralFunctions.getJsonValue("vCountryCode", countryItem.toString()));
                                        item.setPhoneCode(com.zenvitor.files.GeneralFunctions.getJsonValue("vPhoneCode", countryItem.toString()));
                                        item.setCountryId(com.zenvitor.files.GeneralFunctions.getJsonValue("iCountryId", countryItem.toString()));


                                        countries.add(item);
                                    }

                                    // Advanced once per group, after all of that group's countries
                                    // are added.
                                    posCounter++;
                                }
                            }
                        } else {
                            pagingResponse.setNetworkError(true);
                        }
                        return pagingResponse;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new com.network.ApiSubscriber<PagingResponse>() {
                    @Override
                    public void onNext(PagingResponse pagingResponse) {
                        hideProgress();

                        if (!pagingResponse.isNetworkError()) {
                            if (pagingResponse.isSuccess()) {
                                // A new adapter and layout manager are built on each successful
                                // load. This fragment is passed as the item click handler, so
                                // onItemClick below receives the taps.
                                adapter = new CountryListAdapter(requireContext(), countries, SelectCountryBottomSheetFragment.this, selectedCountryCode);
                                recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
                                recyclerView.setAdapter(adapter);
                            } else {
                                noResultsText.setText(generalFunctions.getLabel("", "LBL_ERROR_TXT"));
                                noResultsText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // An empty body takes the same path as a thrown error, showing the
                            // retryable error view.
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from the request and any exception thrown in the parsing map both
                        // arrive here.
                        hideProgress();
                        showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generalFunctions = new GeneralFunctions(requireContext());
        apiService = ApiServiceFactory.create(getContext(), generalFunctions);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_with_list, container, false);

        TextView titleTxt = view.findViewById(R.id.title);
        titleTxt.setText(generalFunctions.getLabel("", "LBL_SELECT_CONTRY"));

        noResultsText = view.findViewById(R.id.noResTxt);
        progressBar = view.findViewById(R.id.loading);
        errorView = view.findViewById(R.id.errorView);

        recyclerView = view.findViewById(R.id.item_list);
        countries = new ArrayList<>();
        // The list must exist before loading because the parsing step clears and fills it.
        loadCountries();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing before super disposes the pending request so its result never reaches destroyed
        // views.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(CountryListItem countryListItem) {
        if (this.countryListener != null) {
            this.countryListener.onCountrySelected(countryListItem.getCountryCode());
        }

        // The sheet is dismissed whether or not a listener is set.
        dismiss();
    }
}
