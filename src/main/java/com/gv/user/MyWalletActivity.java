/*
 * Shows the user's wallet balances and lets them top up the wallet, either through a payment page
 * URL returned by the server or through MomoSdk. onCreate binds the views and fills the labels and
 * quick-amount buttons from the profile JSON passed in the intent. It then starts two background
 * requests: one for the main and promotion balances, and one that overwrites the payment-setting
 * fields with server values. Clicks go through ButtonClickListener to onAtmRechargeClicked or
 * onMomoRechargeClicked, which check the amount box before calling loadWalletBalance or
 * startMomoPayment. The MomoSdk result returns in onActivityResult, which sends the token and the
 * stored rechargeAmount to the server; every request runs its network call on the IO scheduler,
 * maps on the computation scheduler and updates views on the main thread, and its subscription is
 * added to disposables.
 */
package com.gv.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvitor.files.ActivityNavigator;
import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.model.response.CheckTransactionsResponse;
import com.model.response.GetNLResponse;
import com.model.response.PagingResponse;
import com.ui.ErrorView;
import com.ui.GenerateAlertBox;
import com.ui.MaterialRippleLayout;
import com.ui.editBox.MaterialEditText;

import e5.MainThreadSchedulers;
import h5.ResponseMapper;
import u4.AddressRequests;
import u4.AppConstants;
import u5.ApiSubscriber;
import w5.SchedulerProvider;
import w7.MomoSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MyWalletActivity extends BaseActivity {

    TextView titleTxt;
    ImageView backImgView;
    ProgressBar loadingProgress;
    TextView viewTransactionsTxt;
    private TextView addMoneyBtn1;
    private TextView addMoneyBtn2;
    private TextView addMoneyBtn3;
    private TextView withdrawMoneyTxt;
    private TextView addMoneyTxt;
    private TextView addMoneyTagTxt;
    RelativeLayout momoArea;
    RelativeLayout atmArea;
    ErrorView errorView;
    private TextView termsTxt;
    private TextView policyTxt;
    private ScrollView scrollView;
    private MaterialEditText rechargeBox;
    private Button momoButton;
    private Button historyButton;
    /**
     * Both stay empty until initTexts fills them from labels; the two click handlers pass them to
     * setErrorFields when the amount box fails its check.
     */
    String amountRequiredError = "";
    String amountInvalidError = "";
    public GeneralFunctions utils;
    /**
     * Read from the UserProfileJson intent extra. onCreate reads APP_PAYMENT_MODE from it, and
     * initTexts and the quick-amount buttons read the three WALLET_FIXED_AMOUNT keys from it.
     */
    String profileJson = "";
    boolean isLoading = false;
    /**
     * Passed as the last argument of getTransactionHistory on every balance load.
     */
    String historyType = "1";

    int environment = 1; // 1: development, 2: production

    /**
     * Amount handed to MomoSdk and later sent with the token in onActivityResult. startMomoPayment
     * replaces it with the trimmed box text when the box is not blank; otherwise the previous
     * value, or this default, stays.
     */
    private String rechargeAmount = "10000";

    /**
     * fee, the merchant fields and paymentDescription keep these defaults until loadMomoInfo gets
     * a non-empty response and replaces them.
     */
    private String fee = "0";
    private String merchantName = "MOMO";
    private String merchantCode = "MOMO";
    private String merchantNameLabel = "CityRide";
    private String paymentDescription = "Nạp tiền vào ví";

    /**
     * Replaced by the MOMO_WEB_SDK_DEV value from loadMomoInfo, and passed to MomoSdk under the
     * submitURLWeb key.
     */
    private String submitUrl = "http://203.0.113.10:9090/sdk/api/v1/payment/request";

    /**
     * Lower bound that startMomoPayment checks the entered amount against; loadMomoInfo overwrites
     * it from the minAmount value.
     */
    private int minAmount = 10000;
    /**
     * Only the exact string "1" lets onMomoRechargeClicked start a payment. Until loadMomoInfo
     * sets it, this default makes that path show a notice instead.
     */
    private String momoEnabled = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity);
        titleTxt = findViewById(R.id.titleTxt);
        backImgView = findViewById(R.id.backImgView);
        loadingProgress = findViewById(R.id.loading_wallet_history);
        viewTransactionsTxt = findViewById(R.id.viewTransactionsTxt);
        addMoneyBtn1 = (TextView) findViewById(R.id.addMoneybtn1);
        addMoneyBtn2 = (TextView) findViewById(R.id.addMoneybtn2);
        addMoneyBtn3 = (TextView) findViewById(R.id.addMoneybtn3);
        withdrawMoneyTxt = (TextView) findViewById(R.id.withDrawMoneyTxt);
        addMoneyTxt = (TextView) findViewById(R.id.addMoneyTxt);
        addMoneyTagTxt = (TextView) findViewById(R.id.addMoneyTagTxt);
        errorView = findViewById(R.id.errorView);
        rechargeBox = (MaterialEditText) findViewById(R.id.rechargeBox);
        termsTxt = findViewById(R.id.termsTxt);
        policyTxt = findViewById(R.id.policyTxt);
        scrollView = findViewById(com.facebook.R.id.scrollView);
        // Both buttons sit inside MaterialRippleLayout containers, so the listeners are attached
        // to the child buttons and not to the containers.
        momoButton = (Button) (((MaterialRippleLayout) findViewById(R.id.btn_type2)).getChildView());
        historyButton = (Button) (((MaterialRippleLayout) findViewById(R.id.btn_type1)).getChildView());
        atmArea = findViewById(R.id.btn_atm);
        momoArea = findViewById(R.id.MomoArea);

        utils = new GeneralFunctions(getActivityContext());
        profileJson = getIntent().getStringExtra("UserProfileJson");

        backImgView.setOnClickListener(new MyWalletActivity.ButtonClickListener());
        viewTransactionsTxt.setOnClickListener(new MyWalletActivity.ButtonClickListener());
        addMoneyBtn1.setOnClickListener(new MyWalletActivity.ButtonClickListener());
        addMoneyBtn2.setOnClickListener(new MyWalletActivity.ButtonClickListener());
        addMoneyBtn3.setOnClickListener(new MyWalletActivity.ButtonClickListener());
        // Giving these views new ids lets ButtonClickListener match them by comparing getId() with
        // the stored view references, apart from its switch on layout ids.
        momoButton.setId(AddressRequests.generateViewId());
        momoButton.setOnClickListener(new MyWalletActivity.ButtonClickListener());
        atmArea.setId(AddressRequests.generateViewId());
        atmArea.setOnClickListener(new MyWalletActivity.ButtonClickListener());
        historyButton.setId(AddressRequests.generateViewId());
        historyButton.setOnClickListener(new MyWalletActivity.ButtonClickListener());
        termsTxt.setOnClickListener(new ButtonClickListener());
        // termsTxt and momoArea keep their layout ids: the switch handles termsTxt, and an id
        // comparison handles momoArea.
        momoArea.setOnClickListener(new ButtonClickListener());
        withdrawMoneyTxt.setMovementMethod(LinkMovementMethod.getInstance());

        // Must run after utils and profileJson are set, because it reads labels and the fixed
        // amounts through them.
        initTexts();

        withdrawMoneyTxt.setVisibility(View.GONE);
        // Unless the profile's payment mode is Cash, in any letter case, the add-money area is
        // made visible; otherwise it keeps the visibility set in the layout.
        if (!GeneralFunctions.getJsonValue("APP_PAYMENT_MODE", profileJson).equalsIgnoreCase("Cash")) {
            findViewById(R.id.addMoneyToWalletArea).setVisibility(View.VISIBLE);
        }

        // Both requests start at once, and each shows or hides its own loading UI.
        loadTransactionHistory(false);
        loadMomoInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only hides the progress bar; callers restore scrollView themselves.
     */
    public void hideLoading() {
        if (loadingProgress.getVisibility() == View.VISIBLE) {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the user id and the raw box text to getURLNL. A success response carries the new
     * balance and the URL of a payment page.
     */
    private void loadWalletBalance() {
        disposables.add(apiService.getURLNL(utils.getUserId(), AddressRequests.getText(rechargeBox), AppConstants.USER_TYPE)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.computation())
                .map(new ResponseMapper<String, GetNLResponse>() {
                    @Override
                    public GetNLResponse apply(String response) {
                        GetNLResponse getNLResponse = new GetNLResponse();

                        // Only a null or empty body is flagged as an error. Any other body counts
                        // as success or as a server message, decided by checkDataAvail with
                        // ACTION_KEY.
                        if (response != null && !response.equals("")) {
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, response);
                            getNLResponse.setSuccess(isDataAvail);
                            if (isDataAvail == true) {
                                getNLResponse.setMemberBalance(GeneralFunctions.getJsonValue("MemberBalance", response));
                                getNLResponse.setUrl(GeneralFunctions.getJsonValue("url", response));
                            } else {
                                getNLResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response));
                            }
                        } else {
                            getNLResponse.setError(true);
                        }
                        return getNLResponse;
                    }
                })
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<GetNLResponse>() {

                    @Override
                    protected void onStart() {
                        super.onStart();
                        // The dialog opened on subscription is closed in both onNext and onError.
                        showLoadingDialog(true, null);
                    }

                    @Override
                    public void onNext(GetNLResponse response) {
                        showLoadingDialog(false, null);
                        if (!response.isError()) {
                            if (response.isSuccess()) {
                                // On success the box is cleared, the shown main balance becomes
                                // MemberBalance, and PaymentActivity opens with the returned url
                                // in a bundle.
                                rechargeBox.setText("");
                                ((TextView) findViewById(R.id.walletamountTxt)).setText(utils.formatMoney(response.getMemberBalance()));
                                Bundle bn = new Bundle();
                                bn.putString("url", response.getUrl());
                                new ActivityNavigator(getActivityContext()).startActivity(PaymentActivity.class, bn);
                            } else {
                                // Only this message key gets a two-button alert. Button id 1 opens
                                // CardPaymentActivity for a result with request code 131, and any
                                // other id just closes the alert; all other messages are shown as
                                // labels.
                                if ("LBL_NO_CARD_AVAIL_NOTE".equalsIgnoreCase(response.getMessage())) {
                                    GenerateAlertBox alertBox = new GenerateAlertBox(getActivityContext());
                                    alertBox.setContentMessage("", utils.retrieveLabel("", response.getMessage()));
                                    alertBox.setPositiveBtn(utils.retrieveLabel("", "LBL_ADD_CARD"));
                                    alertBox.setNegativeBtn(utils.retrieveLabel("", "LBL_CANCEL_TXT"));
                                    alertBox.setBtnClickList(new GenerateAlertBox.HandleAlertBtnClick() {
                                        @Override
                                        public void handleBtnClick(int btnClickedId) {
                                            if (btnClickedId == 1) {
                                                alertBox.closeAlertBox();
                                                Bundle bn = new Bundle();
                                                new ActivityNavigator(getActivityContext()).startActivityForResult(CardPaymentActivity.class, bn, 131);

                                            } else {
                                                alertBox.closeAlertBox();
                                            }
                                        }
                                    });
                                    alertBox.showAlertBox();
                                } else {
                                    utils.showGeneralMessage("", utils.retrieveLabel("", response.getMessage()));
                                }
                            }
                        } else {
                            // Reached only when the response body was null or empty.
                            utils.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoadingDialog(false, null);
                        utils.showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Fetches the payment settings and writes them into this activity's fields on the computation
     * thread; the main-thread subscriber only closes the dialog.
     */
    private void loadMomoInfo() {
        disposables.add(apiService.getInfoMomo()
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.computation())
                .map(new ResponseMapper<String, Boolean>() {

                    @Override
                    public Boolean apply(String response) {
                        // An empty body leaves every field at its previous value and still emits
                        // true.
                        if (response != null && !response.equals("")) {

                            merchantName = GeneralFunctions.getJsonValue("merchantName", response);
                            merchantCode = GeneralFunctions.getJsonValue("merchantCode", response);
                            merchantNameLabel = GeneralFunctions.getJsonValue("merchantNameLabel", response);
                            paymentDescription = GeneralFunctions.getJsonValue("description", response);
                            submitUrl = GeneralFunctions.getJsonValue("MOMO_WEB_SDK_DEV", response);
                            fee = GeneralFunctions.getJsonValue("fee", response);
                            // Fields are assigned in order. If minAmount or environment is not an
                            // integer, parseInt throws after the earlier fields were already
                            // replaced; the exception goes to onError, which shows the general
                            // error, and the fields after it keep their old values.
                            minAmount = Integer.parseInt(GeneralFunctions.getJsonValue("minAmount", response));
                            environment = Integer.parseInt(GeneralFunctions.getJsonValue("environment", response));
                            momoEnabled = GeneralFunctions.getJsonValue("momo", response);
                        }
                        return true;
                    }
                })
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<Boolean>() {

                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoadingDialog(true, null);
                    }

                    @Override
                    public void onNext(Boolean response) {
                        showLoadingDialog(false, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoadingDialog(false, null);
                        utils.showGeneralMessage("", getString(R.string.message_general_error));
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void startMomoPayment() {
        // Blank or whitespace-only text leaves rechargeAmount at its previous or default value;
        // for example "  25000 " is stored as "25000".
        if (rechargeBox.getText().toString() != null && rechargeBox.getText().toString().trim().length() != 0)
            rechargeAmount = rechargeBox.getText().toString().trim();

        // The box allows decimal and signed input, so the amount is read as a double; text such as
        // "-" reads as 0.
        // Example: with minAmount 10000, entering 9000 shows the minimum-amount message and
        // nothing is sent to MomoSdk.
        if (utils.parseDoubleValue(0.0, rechargeAmount) >= minAmount) {
            // An environment other than 1 or 2 leaves the SDK's environment setting as it was.
            if (environment == 1)
                MomoSdk.getInstance().setEnvironment(MomoSdk.Environment.DEVELOPMENT);
            else if (environment == 2)
                MomoSdk.getInstance().setEnvironment(MomoSdk.Environment.PRODUCTION);

            // The SDK is set up for a payment that returns a token, which onActivityResult reads
            // from the data extra.
            MomoSdk.getInstance().setAction(MomoSdk.Action.PAYMENT);

            MomoSdk.getInstance().setActionType(MomoSdk.ActionType.GET_TOKEN);

            // The amount goes in as the string that was typed, so a decimal entry such as 15000.5
            // is passed unchanged.
            String amount = rechargeAmount;
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("merchantname", merchantName);
            eventValue.put("merchantcode", merchantCode);
            eventValue.put("amount", amount);
            eventValue.put("description", paymentDescription);
            eventValue.put("fee", fee);
            eventValue.put("merchantnamelabel", merchantNameLabel);

            // Format: Merchant Code + '-' + random UUID
            String requestId = merchantCode + "-" + UUID.randomUUID().toString();
            eventValue.put("requestId", requestId);
            eventValue.put("language", "vi");
            eventValue.put("submitURLWeb", submitUrl);
            eventValue.put("extra", "");

            // The result comes back in onActivityResult under MomoSdk's requestCode.
            MomoSdk.getInstance().requestPayment(this, eventValue);
        } else {
            utils.showGeneralMessage("", "Bạn phải nhập số tiền nạp ít nhất là " + minAmount + " đ");
        }
    }

    /**
     * Checks the box and then loads the payment page. The parsed value is used only for the check,
     * because loadWalletBalance reads the box text again.
     */
    public void onAtmRechargeClicked() {
        AddressRequests.hideKeyboard(this);
        Double rechargeAmount = 0.0;
        if (AddressRequests.hasText(rechargeBox)) {
            // The first argument of parseDoubleValue is the fallback, so text such as "-" becomes
            // 0.0 and then fails the positive check.
            rechargeAmount = utils.parseDoubleValue(0.0, AddressRequests.getText(rechargeBox));
        }

        // An empty box or a non-positive amount marks the field with an error
        boolean isAmountValid = AddressRequests.hasText(rechargeBox)
                ? (rechargeAmount > 0 || AddressRequests.setErrorFields(rechargeBox, amountInvalidError))
                : AddressRequests.setErrorFields(rechargeBox, amountRequiredError);
        // The || short-circuits, so setErrorFields runs only for a non-positive amount, and its
        // return value becomes the result. For example, -5 parses to -5.0 and gets the
        // invalid-amount error.
        if (!isAmountValid) {
            return;
        }

        loadWalletBalance();
    }

    /**
     * Uses the same check as onAtmRechargeClicked, which only requires a positive amount. A value
     * below minAmount is caught later in startMomoPayment: with the default 10000, an entry of
     * 5000 passes here and is rejected there.
     */
    public void onMomoRechargeClicked() {
        AddressRequests.hideKeyboard(this);
        Double rechargeAmount = 0.0;
        if (AddressRequests.hasText(rechargeBox)) {
            rechargeAmount = utils.parseDoubleValue(0.0, AddressRequests.getText(rechargeBox));
        }

        // An empty box or a non-positive amount marks the field with an error
        boolean isAmountValid = AddressRequests.hasText(rechargeBox)
                ? (rechargeAmount > 0 || AddressRequests.setErrorFields(rechargeBox, amountInvalidError))
                : AddressRequests.setErrorFields(rechargeBox, amountRequiredError);
        if (!isAmountValid) {
            return;
        }

        // momoEnabled changes only when loadMomoInfo finishes, so a click before then gets the
        // notice.
        if (momoEnabled.equals("1"))
            startMomoPayment();
        else
            utils.showGeneralMessage("", "Tính năng nạp tiền qua ví momo sẽ ra mắt vào thời gian tới.");
    }

    /**
     * Swaps the content for errorView with the no-internet labels. Retry reloads the balances
     * non-silently, and that load hides errorView again.
     */
    public void showNoInternet() {
        hideLoading();
        utils.generateErrorView(errorView, "LBL_ERROR_TXT", "LBL_NO_INTERNET_TXT");
        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                loadTransactionHistory(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a result other than RESULT_OK, ends in the generic
        // no-information message.
        if (requestCode == MomoSdk.getInstance().requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                // Status 0 means a token was issued, and status 1 carries an optional failure
                // message. Status 2, any other value, or a missing extra (read as -1) ends in the
                // generic message.
                if (data.getIntExtra("status", -1) == 0) {
                    // token: data.getStringExtra("data")
                    // phonenumber: data.getStringExtra("phonenumber")
                    if (data.getStringExtra("data") != null && !data.getStringExtra("data").equals("")) {


                        // Sends the phone number, the token, the user id and the rechargeAmount
                        // stored by startMomoPayment, so the amount is the box value from when the
                        // SDK was started, not any later edit.
                        disposables.add(apiService.sendRequestToMomo(data.getStringExtra("phonenumber"),
                                data.getStringExtra("data"),
                                utils.getUserId(), AppConstants.USER_TYPE, rechargeAmount)
                                .subscribeOn(SchedulerProvider.io())
                                .observeOn(SchedulerProvider.computation())
                                .map(new ResponseMapper<String, PagingResponse>() {
                                    @Override
                                    public PagingResponse apply(String response) {
                                        PagingResponse pagingResponse = new PagingResponse();
                                        // Only the server's message is kept. An empty body sets
                                        // the error flag, and onNext then shows nothing.
                                        if (response != null && !response.equals("")) {
                                            pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, response));
                                        } else {
                                            pagingResponse.setError(true);
                                        }
                                        return pagingResponse;
                                    }
                                })
                                .observeOn(MainThreadSchedulers.mainThread())
                                .subscribeWith(new ApiSubscriber<PagingResponse>() {
                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        utils.showGeneralMessage("", getString(R.string.message_general_error));
                                    }

                                    @Override
                                    public void onNext(PagingResponse response) {
                                        if (!response.isError()) {
                                            utils.showGeneralMessage("", response.getMessage());
                                        }
                                    }
                                }));

                    } else {
                        // Status 0 with an empty or missing token shows the SDK's own message
                        // after a fixed prefix.
                        String message = "message: Get token " + data.getStringExtra("message");
                        utils.showGeneralMessage("", message);
                    }
                } else if (data.getIntExtra("status", -1) == 1) {
                    // Deposit unsuccessfully
                    String message = "Thất bại";

                    // The SDK message replaces the fixed fallback text only when it is present.
                    if (data.getStringExtra("message") != null)
                        message = data.getStringExtra("message");

                    // Every branch in this method puts the same "message: " prefix before the text
                    // it shows.
                    message = "message: " + message;
                    utils.showGeneralMessage("", message);

                } else if (data.getIntExtra("status", -1) == 2) {
                    String message = "Không nhận được thông tin";

                    message = "message: " + message;
                    utils.showGeneralMessage("", message);

                } else {
                    String message = "Không nhận được thông tin";

                    message = "message: " + message;
                    utils.showGeneralMessage("", message);

                }
            } else {
                String message = "Không nhận được thông tin";

                message = "message: " + message;
                utils.showGeneralMessage("", message);

            }

        } else {
            String message = "Không nhận được thông tin";

            message = "message: " + message;
            utils.showGeneralMessage("", message);

        }
    }

    /**
     * With isSilent true, the spinner is skipped and a failure does not show the no-internet view,
     * so a failed silent refresh leaves the current balances on screen.
     */
    public void loadTransactionHistory(boolean isSilent) {

        // Clears any earlier error state before loading.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
        // The spinner, and the hidden content behind it, apply only to a non-silent load.
        if (loadingProgress.getVisibility() != View.VISIBLE && isSilent == false) {
            loadingProgress.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        disposables.add(apiService.getTransactionHistory(utils.getUserId(), AppConstants.USER_TYPE, null, historyType)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.computation())
                .map(new ResponseMapper<String, CheckTransactionsResponse>() {
                    @Override
                    public CheckTransactionsResponse apply(String response) {
                        CheckTransactionsResponse checkTransactionsResponse = new CheckTransactionsResponse();

                        // Only an empty body counts as an error; the two balance keys are passed
                        // on as getJsonValue returns them.
                        if (response != null && !response.equals("")) {

                            String vAvailableBalance = GeneralFunctions.getJsonValue("user_available_main_wallet", response);
                            String user_available_fPromotion_wallet = GeneralFunctions.getJsonValue("user_available_fPromotion_wallet", response);

                            checkTransactionsResponse.setMainWalletBalance(vAvailableBalance);
                            checkTransactionsResponse.setPromoWalletBalance(user_available_fPromotion_wallet);
                        } else {
                            checkTransactionsResponse.setError(true);
                        }

                        return checkTransactionsResponse;
                    }
                })
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeWith(new ApiSubscriber<CheckTransactionsResponse>() {

                    @Override
                    public void onNext(CheckTransactionsResponse response) {
                        hideLoading();
                        // Content is shown again whatever the outcome; on a non-silent error,
                        // showNoInternet then hides it.
                        scrollView.setVisibility(View.VISIBLE);
                        {
                            if (response.isError() == false) {
                                ((TextView) findViewById(R.id.walletamountTxt)).setText(utils.formatMoney(response.getMainWalletBalance()));
                                ((TextView) findViewById(R.id.walletpromoamountTxt)).setText(utils.formatMoney(response.getPromoWalletBalance()));
                            } else {
                                if (!isSilent) {
                                    showNoInternet();
                                }
                            }
                        }

                        isLoading = false;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                        scrollView.setVisibility(View.VISIBLE);

                        if (!isSilent) {
                            showNoInternet();
                        }

                        isLoading = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Fills the fixed and label texts, makes the amount box accept signed decimal numbers, and
     * builds the quick-amount captions.
     */
    public void initTexts() {
        titleTxt.setText("Tài khoản thanh toán");
        viewTransactionsTxt.setText(utils.retrieveLabel("", "LBL_VIEW_TRANS_HISTORY"));
        historyButton.setText(utils.retrieveLabel("", "LBL_VIEW_TRANS_HISTORY"));
        rechargeBox.setBothText(utils.retrieveLabel("", "LBL_RECHARGE_AMOUNT_TXT"), utils.retrieveLabel("", "LBL_RECHARGE_AMOUNT_TXT"));
        rechargeBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        rechargeBox.getLabelFocusAnimator().end();

        withdrawMoneyTxt.setText(utils.retrieveLabel("", "LBL_WITHDRAW_MONEY_TXT"));
        addMoneyTxt.setText(utils.retrieveLabel("", "LBL_ADD_MONEY_TXT"));
        momoButton.setText("MoMo");
        addMoneyTagTxt.setText(utils.retrieveLabel("", "LBL_ADD_MONEY_TXT1"));
        ((TextView) findViewById(R.id.policyTxt)).setText(utils.retrieveLabel("", "LBL_PRIVACY_POLICY"));
        ((TextView) findViewById(R.id.termsTxt)).setText(utils.retrieveLabel("", "LBL_PRIVACY_POLICY1"));
        // These texts are used later as error messages by the two click handlers.
        amountRequiredError = utils.retrieveLabel("", "LBL_FEILD_REQUIRD_ERROR_TXT");
        amountInvalidError = utils.retrieveLabel("", "LBL_ADD_CORRECT_DETAIL_TXT");

        String WALLET_FIXED_AMOUNT_1 = GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_1", profileJson);
        String WALLET_FIXED_AMOUNT_2 = GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_2", profileJson);
        String WALLET_FIXED_AMOUNT_3 = GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_3", profileJson);

        // Integer division gives thousands: 50000 becomes 50 and the caption "50k", and 12500
        // becomes "12k". The profile must hold integer strings for all three keys, because
        // parseInt throws otherwise.
        int addMoneybtn1Amount = Integer.parseInt(WALLET_FIXED_AMOUNT_1) / 1000;
        int addMoneybtn2Amount = Integer.parseInt(WALLET_FIXED_AMOUNT_2) / 1000;
        int addMoneybtn3Amount = Integer.parseInt(WALLET_FIXED_AMOUNT_3) / 1000;

        addMoneyBtn1.setText(addMoneybtn1Amount + "k");

        addMoneyBtn2.setText(addMoneybtn2Amount + "k");


        addMoneyBtn3.setText(addMoneybtn3Amount + "k");

    }

    @Override
    public Context getActivityContext() {
        return MyWalletActivity.this;
    }

    /**
     * Every click runs both the id comparisons and the switch. The comparisons cover views matched
     * through stored references, and the switch covers fixed layout ids.
     */
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == momoButton.getId()) {
                onMomoRechargeClicked();
            } else if (view.getId() == momoArea.getId()) {
                onMomoRechargeClicked();
            } else if (view.getId() == atmArea.getId()) {
                onAtmRechargeClicked();
            } else if (view.getId() == historyButton.getId()) {
                startActivity(new Intent(MyWalletActivity.this, MyWalletHistoryActivity.class));
            }
            switch (view.getId()) {
                case R.id.backImgView:
                    // A qualified super call, so the back handling of BaseActivity is used.
                    MyWalletActivity.super.onBackPressed();
                    break;
                case R.id.viewTransactionsTxt:
                    startActivity(new Intent(MyWalletActivity.this, MyWalletHistoryActivity.class));
                    break;
                case R.id.addMoneybtn1:
                    // Quick buttons put the full amount from the profile into the box, not the
                    // short caption; for example, the caption 50k fills in 50000.
                    rechargeBox.setText(GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_1", profileJson));
                    break;
                case R.id.addMoneybtn2:
                    rechargeBox.setText(GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_2", profileJson));
                    break;
                case R.id.addMoneybtn3:
                    rechargeBox.setText(GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_3", profileJson));
                    break;
                case R.id.termsTxt:
                    Bundle bn = new Bundle();
                    // policyTxt has no listener, so only termsTxt opens this static page.
                    bn.putString("staticpage", "4");
                    new ActivityNavigator(getActivityContext()).startActivity(StaticPageActivity.class, bn);
                    break;
            }

        }
    }

}
