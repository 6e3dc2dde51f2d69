/*
 * Runs a wallet screen that shows the main and promotion balances from the server and lets the
 * user type or pick a top-up amount, then recharge through one of two paths. onCreate binds the
 * views, reads the profile JSON from the launching intent and sets the labels, then starts both
 * the balance load and the merchant-settings load. In the AppMoMoLib path, loadMomoInfo fills the
 * merchant fields, submitMomoRecharge validates the box and startMomoPayment hands a parameter map
 * to the SDK. The SDK answers in onActivityResult, which forwards its token to the server. In the
 * other path, submitNlRecharge validates and requestNlPayment asks the server for a payment URL.
 * Every request is added to disposables, fetched on the io scheduler, parsed on the computation
 * scheduler and applied to views on the main thread.
 */
package com.torrovik.user;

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

import com.common.AppConstants;
import com.common.AppUtils;
import com.zenvitor.files.ActivityLauncher;
import com.zenvitor.files.GeneralFunctions;
import com.model.response.CheckTransactionsResponse;
import com.model.response.GetNLResponse;
import com.model.response.PagingResponse;
import com.ui.ErrorView;
import com.ui.GenerateAlertBox;
import com.ui.MaterialRippleLayout;
import com.ui.editBox.MaterialEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MyWalletActivity extends BaseActivity {
    TextView titleTxt;
    ImageView backImg;
    ProgressBar loadingProgress;
    TextView viewTransactionsTxt;
    RelativeLayout momoArea;
    RelativeLayout atmBtn;
    ErrorView errorView;
    public GeneralFunctions utils;
    /**
     * Filled by setLabels from the label store and passed to AppUtils.showFieldError when the
     * recharge box is empty or holds a non-positive amount.
     */
    String requiredFieldError = "";
    String correctDetailError = "";
    /**
     * Profile JSON taken from the "UserProfileJson" intent extra. It supplies the payment mode and
     * the three fixed top-up amounts, so onCreate and setLabels both depend on it being present.
     */
    String userProfileJson = "";
    /**
     * Reset to false when a transaction load ends, whether it succeeds or fails. It is never set
     * to true in this class.
     */
    boolean loading = false;
    /**
     * Page number sent with every transaction-history request. Nothing here changes it, so every
     * request asks for the first page.
     */
    String page = "1";
    private ScrollView scrollView;
    private MaterialEditText rechargeBox;
    private TextView policyTxt;
    private TextView termsTxt;
    private Button historyBtn;
    private Button momoBtn;
    private TextView addMoneyBtn1;
    private TextView addMoneyBtn2;
    private TextView addMoneyBtn3;
    private TextView withdrawMoneyTxt;
    private TextView addMoneyTxt;
    private TextView addMoneyTagTxt;
    /**
     * Chooses the SDK environment in startMomoPayment: 1 selects DEVELOPMENT and 2 selects
     * PRODUCTION. Any other value leaves the SDK's environment as it was. loadMomoInfo overwrites
     * it from the server's "environment" key.
     */
    int environment = 1;
    /**
     * Amount string that goes to the SDK and is later sent again with the token in
     * onActivityResult. startMomoPayment overwrites it with the trimmed box text, so the value
     * sent afterwards is the one from the most recent attempt. The local Double named amount in
     * the submit methods shadows this field and does not change it.
     */
    private String amount = "10000";
    /**
     * Fee through the submit URL below are defaults. loadMomoInfo replaces them when the server
     * returns a non-empty response.
     */
    private String fee = "0";
    private String merchantName = "MOMO";
    private String merchantCode = "MOMO";
    private String merchantNameLabel = "SampleMerchant";
    private String paymentDescription = "Nạp tiền vào ví";
    private String momoSubmitUrl = "http://203.0.113.10:9090/sdk/api/v1/payment/request";
    /**
     * Lowest amount startMomoPayment will send to the SDK. The amount is parsed as a double and
     * compared with this value, so an entry of 5000 with the default 10000 is rejected with a
     * message.
     */
    private int minAmount = 10000;
    /**
     * Only "1" lets submitMomoRecharge start a payment. Any other value, including the default
     * "0", shows a fixed notice instead. The value comes from the server's "momo" key.
     */
    private String momoEnabled = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity);

        titleTxt = (TextView) findViewById(R.id.titleTxt);
        backImg = (ImageView) findViewById(R.id.backImgView);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_wallet_history);
        viewTransactionsTxt = (TextView) findViewById(R.id.viewTransactionsTxt);
        addMoneyBtn1 = (TextView) findViewById(R.id.addMoneybtn1);
        addMoneyBtn2 = (TextView) findViewById(R.id.addMoneybtn2);
        addMoneyBtn3 = (TextView) findViewById(R.id.addMoneybtn3);
        withdrawMoneyTxt = (TextView) findViewById(R.id.withDrawMoneyTxt);
        addMoneyTxt = (TextView) findViewById(R.id.addMoneyTxt);
        addMoneyTagTxt = (TextView) findViewById(R.id.addMoneyTagTxt);
        errorView = (ErrorView) findViewById(R.id.errorView);
        rechargeBox = (MaterialEditText) findViewById(R.id.rechargeBox);
        termsTxt = (TextView) findViewById(R.id.termsTxt);
        policyTxt = (TextView) findViewById(R.id.policyTxt);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // The two recharge buttons sit inside MaterialRippleLayout wrappers, so the Button itself
        // is taken from getChildView.
        momoBtn = (Button) ((MaterialRippleLayout) findViewById(R.id.btn_type2)).getChildView();
        historyBtn = (Button) ((MaterialRippleLayout) findViewById(R.id.btn_type1)).getChildView();
        atmBtn = (RelativeLayout) findViewById(R.id.btn_atm);
        momoArea = (RelativeLayout) findViewById(R.id.MomoArea);
        utils = new GeneralFunctions(getThisContext());
        // May be null if the extra was not supplied. The getJsonValue reads below and in setLabels
        // then receive null as their JSON.
        userProfileJson = getIntent().getStringExtra("UserProfileJson");

        backImg.setOnClickListener(new ButtonClickListener());
        viewTransactionsTxt.setOnClickListener(new ButtonClickListener());
        addMoneyBtn1.setOnClickListener(new ButtonClickListener());
        addMoneyBtn2.setOnClickListener(new ButtonClickListener());
        addMoneyBtn3.setOnClickListener(new ButtonClickListener());

        // These three views get ids generated at runtime. ButtonClickListener therefore tells them
        // apart by comparing with getId() rather than with R.id constants. Each setId must run
        // before its listener can recognise the view.
        momoBtn.setId(AppUtils.newViewId());
        momoBtn.setOnClickListener(new ButtonClickListener());

        atmBtn.setId(AppUtils.newViewId());
        atmBtn.setOnClickListener(new ButtonClickListener());

        historyBtn.setId(AppUtils.newViewId());
        historyBtn.setOnClickListener(new ButtonClickListener());

        termsTxt.setOnClickListener(new ButtonClickListener());
        momoArea.setOnClickListener(new ButtonClickListener());

        // Link handling is set on the withdraw text, but the text is hidden a few lines later and
        // nothing here shows it again.
        withdrawMoneyTxt.setMovementMethod(LinkMovementMethod.getInstance());

        setLabels();

        withdrawMoneyTxt.setVisibility(View.GONE);

        // The add-money area is made visible for any payment mode other than "Cash", compared
        // case-insensitively. For "Cash" it keeps whatever visibility the layout gives it.
        if (!(GeneralFunctions.getJsonValue("APP_PAYMENT_MODE", userProfileJson).equalsIgnoreCase(("Cash")))) {
            findViewById(R.id.addMoneyToWalletArea).setVisibility(View.VISIBLE);
        }

        // Both requests start together. Each one shows or hides loading on its own, so their order
        // of completion does not matter to the other.
        loadTransactions(false);
        loadMomoInfo();
    }

    /**
     * Sets every screen text from the label store and labels the three preset buttons from the
     * profile amounts. It also caches the two error strings the submit methods use.
     */
    public void setLabels() {
        titleTxt.setText("Tài khoản thanh toán");
        viewTransactionsTxt.setText(utils.getLabel("", "LBL_VIEW_TRANS_HISTORY"));
        historyBtn.setText(utils.getLabel("", "LBL_VIEW_TRANS_HISTORY"));
        rechargeBox.setHintAndLabel(utils.getLabel("", "LBL_RECHARGE_AMOUNT_TXT"), utils.getLabel("", "LBL_RECHARGE_AMOUNT_TXT"));
        // Number, signed and decimal flags are combined. A minus sign or a fraction can therefore
        // be typed, and the submit methods reject any result that is not above zero.
        rechargeBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        rechargeBox.getLabelFocusAnimator().end();

        withdrawMoneyTxt.setText(utils.getLabel("", "LBL_WITHDRAW_MONEY_TXT"));
        addMoneyTxt.setText(utils.getLabel("", "LBL_ADD_MONEY_TXT"));
        momoBtn.setText("MoMo");
        addMoneyTagTxt.setText(utils.getLabel("", "LBL_ADD_MONEY_TXT1"));
        policyTxt.setText(utils.getLabel("", "LBL_PRIVACY_POLICY"));
        termsTxt.setText(utils.getLabel("", "LBL_PRIVACY_POLICY1"));
        requiredFieldError = utils.getLabel("", "LBL_FEILD_REQUIRD_ERROR_TXT");
        correctDetailError = utils.getLabel("", "LBL_ADD_CORRECT_DETAIL_TXT");

        // Each preset amount is parsed as an int and divided by 1000 using integer division. For
        // example, "50000" becomes 50 and shows as "50k", and "12500" shows as "12k". A missing or
        // non-numeric value makes parseInt throw, which stops onCreate.
        int btn1 = Integer.parseInt(GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_1", userProfileJson)) / 1000;
        int btn2 = Integer.parseInt(GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_2", userProfileJson)) / 1000;
        int btn3 = Integer.parseInt(GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_3", userProfileJson)) / 1000;

        addMoneyBtn1.setText(btn1 + "k");
        addMoneyBtn2.setText(btn2 + "k");
        addMoneyBtn3.setText(btn3 + "k");
    }

    /**
     * Validates the recharge box, then starts the SDK payment only when the server has enabled it.
     * The validation result and the momoEnabled setting decide which of the three outcomes
     * happens.
     */
    public void submitMomoRecharge() {
        AppUtils.setKeyboardAlwaysHidden(this);
        Double amount = 0.00;

        // The box is parsed only when filled, and 0.00 is passed as the first argument to
        // parseDouble. An empty box keeps the amount at 0.00 and is caught by the required-field
        // branch below.
        if (AppUtils.isMaterialTextFilled(rechargeBox)) {
            amount = utils.parseDouble(0.00, AppUtils.getTrimmedText(rechargeBox));
        }

        // Stop when the field is empty or the amount is not positive and the field error could not be shown
        if (AppUtils.isMaterialTextFilled(rechargeBox) == false ? !AppUtils.showFieldError(rechargeBox, requiredFieldError) :
                amount > 0 ? false : !AppUtils.showFieldError(rechargeBox, correctDetailError)) {
            return;
        }

        if(this.momoEnabled.equals("1")) {
            startMomoPayment();
        }
        else {
            utils.showGeneralMessage("", "Tính năng nạp tiền qua ví momo sẽ ra mắt vào thời gian tới.");
        }
    }

    /**
     * Copies the box text into the amount field, checks it against minAmount, configures
     * AppMoMoLib for a token-only payment action and sends the parameter map. The SDK result
     * arrives later in onActivityResult under the SDK's request code.
     */
    private void startMomoPayment() {
        // The copy happens only when the trimmed text is non-empty. Otherwise the field keeps its
        // previous value, which at first is the default "10000".
        if (rechargeBox.getText().toString() != null && rechargeBox.getText().toString().trim().length() != 0) {
            amount = rechargeBox.getText().toString().trim();
        }

        // For example, with minAmount at 10000, "20000" parses to 20000.0 and proceeds, while
        // "9000" shows the minimum-amount message with the number appended.
        if(utils.parseDouble(0.00, amount) >= minAmount) {
            if(environment == 1) {
                vn.momo.momo_partner.AppMoMoLib.getInstance().setEnvironment(vn.momo.momo_partner.AppMoMoLib.ENVIRONMENT.DEVELOPMENT);
            }
            else if(environment == 2) {
                vn.momo.momo_partner.AppMoMoLib.getInstance().setEnvironment(vn.momo.momo_partner.AppMoMoLib.ENVIRONMENT.PRODUCTION);
            }

            vn.momo.momo_partner.AppMoMoLib.getInstance().setAction(vn.momo.momo_partner.AppMoMoLib.ACTION.PAYMENT);
            // GET_TOKEN asks the SDK only for a token. The payment is completed when
            // onActivityResult passes that token to the server.
            vn.momo.momo_partner.AppMoMoLib.getInstance().setActionType(vn.momo.momo_partner.AppMoMoLib.ACTION_TYPE.GET_TOKEN);
            Map params = new HashMap<>();
            params.put("merchantname", merchantName);
            params.put("merchantcode", merchantCode);
            params.put("amount", amount);
            params.put("description", paymentDescription);
            params.put("fee", fee);
            params.put("merchantnamelabel", merchantNameLabel);
            // The request id joins the merchant code and a random UUID, so each attempt sends a
            // distinct id, such as the merchant code followed by a dash and 36 UUID characters.
            params.put("requestId", merchantCode + "-" + UUID.randomUUID().toString());
            params.put("language", "vi");
            params.put("submitURLWeb", momoSubmitUrl);
            params.put("extra", "");
            vn.momo.momo_partner.AppMoMoLib.getInstance().requestMoMoCallBack(this, params);
        }
        else {
            utils.showGeneralMessage("", "Bạn phải nhập số tiền nạp ít nhất là " + minAmount + " đ");
        }
    }

    /**
     * Applies the same empty and non-positive checks as submitMomoRecharge. When they pass, it
     * asks the server for a payment URL without any minimum-amount or enabled check.
     */
    public void submitNlRecharge() {
        AppUtils.setKeyboardAlwaysHidden(this);
        Double amount = 0.00;

        if (AppUtils.isMaterialTextFilled(rechargeBox)) {
            amount = utils.parseDouble(0.00, AppUtils.getTrimmedText(rechargeBox));
        }

        if (AppUtils.isMaterialTextFilled(rechargeBox) == false ? !AppUtils.showFieldError(rechargeBox, requiredFieldError) :
                amount > 0 ? false : !AppUtils.showFieldError(rechargeBox, correctDetailError)) {
            return;
        }

        requestNlPayment();
    }

    /**
     * Fetches merchant settings from the server and copies them into the fields that
     * startMomoPayment reads. A payment started before this completes uses the field defaults.
     */
    private void loadMomoInfo() {
        // Merchant settings from the server replace the defaults above
        disposables.add(apiService.getInfoMomo()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(new io.reactivex.functions.Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String responseStr) {
                        if (responseStr != null && !responseStr.equals("")) {
                            // These writes happen on the computation thread inside map, before the
                            // result is observed on the main thread.
                            merchantName = GeneralFunctions.getJsonValue("merchantName", responseStr);
                            merchantCode = GeneralFunctions.getJsonValue("merchantCode", responseStr);
                            merchantNameLabel = GeneralFunctions.getJsonValue("merchantNameLabel", responseStr);
                            paymentDescription = GeneralFunctions.getJsonValue("description", responseStr);
                            momoSubmitUrl = GeneralFunctions.getJsonValue("MOMO_WEB_SDK_DEV", responseStr);
                            fee = GeneralFunctions.getJsonValue("fee", responseStr);
                            // A missing or non-numeric minAmount or environment makes parseInt
                            // throw inside map. That routes to onError, which shows the general
                            // error message. Fields already assigned keep their new values, and
                            // the ones after the failing key keep their old ones.
                            minAmount = Integer.parseInt(GeneralFunctions.getJsonValue("minAmount", responseStr));
                            environment = Integer.parseInt(GeneralFunctions.getJsonValue("environment", responseStr));
                            momoEnabled = GeneralFunctions.getJsonValue("momo", responseStr);
                        }
                        // True is returned even for an empty response, so onNext only hides the
                        // loading indicator and the defaults stay in place.
                        return true;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
            @Override
            public void onComplete() {

            }

            @Override
            protected void onStart() {
                super.onStart();
                // The loading indicator is shown as the subscription starts and hidden in both
                // onError and onNext.
                showLoading(true, null);
            }

            @Override
            public void onError(Throwable e) {
                showLoading(false, null);
                utils.showGeneralMessage("", getString(R.string.message_general_error));
            }

            @Override
            public void onNext(Object aVoid) {
                a((Boolean) aVoid);
            }

            public void a(Boolean aBoolean) {
                showLoading(false, null);
            }
        }));

    }

    /**
     * Sends the member id, the trimmed box text and the app type to the server, and turns the
     * reply into a GetNLResponse. That response either opens the payment page, offers to add a
     * card or shows the server's message.
     */
    private void requestNlPayment() {
        disposables.add(apiService.getURLNL(utils.getMemberId(), AppUtils.getTrimmedText(rechargeBox), AppConstants.APP_TYPE)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(new io.reactivex.functions.Function<String, GetNLResponse>() {
                    @Override
                    public GetNLResponse apply(String responseStr) {
                        GetNLResponse getPaymentResponse = new GetNLResponse();
                        if (responseStr != null && !responseStr.equals("")) {
                            // The success flag decides what is read from the reply: the balance
                            // and URL on success, otherwise the message key. An empty reply is
                            // marked failed instead.
                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.KEY_IS_SUCCESS, responseStr);
                            getPaymentResponse.setIsDataAvailable(isDataAvail);
                            if (isDataAvail) {
                                getPaymentResponse.setMemberBalance(GeneralFunctions.getJsonValue("MemberBalance", responseStr));
                                getPaymentResponse.setUrl(GeneralFunctions.getJsonValue("url", responseStr));
                            } else {
                                getPaymentResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.KEY_MESSAGE, responseStr));
                            }

                        } else {
                            getPaymentResponse.setIsFailed(true);
                        }
                        return getPaymentResponse;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
            @Override
            public void onComplete() {

            }

            @Override
            protected void onStart() {
                super.onStart();
                showLoading(true, null);
            }

            @Override
            public void onError(Throwable e) {
                showLoading(false, null);
                utils.showError();
            }

            @Override
            public void onNext(Object aVoid) {
                a((GetNLResponse) aVoid);
            }

            public void a(GetNLResponse paymentResponse) {
                showLoading(false, null);
                // A failed response, meaning an empty server reply, falls to showError, the same
                // path as a network error.
                if (paymentResponse.getIsFailed() == false) {

                    if (paymentResponse.getIsDataAvailable()) {
                        // On success the box is cleared and the main balance is updated before the
                        // payment page opens, so returning to this screen shows the new balance.
                        rechargeBox.setText("");
                        final TextView walletamountTxt = (TextView) findViewById(R.id.walletamountTxt);
                        walletamountTxt.setText(utils.formatAmount(paymentResponse.getMemberBalance()));
                        Bundle bn_pass = new Bundle();
                        bn_pass.putString("url", paymentResponse.getUrl());
                        new ActivityLauncher(getThisContext()).startAct(PaymentActivity.class, bn_pass);
                    } else if ("LBL_NO_CARD_AVAIL_NOTE".equalsIgnoreCase(paymentResponse.getMessage())) {

                        final GenerateAlertBox alertBox = new GenerateAlertBox(getThisContext());
                        alertBox.setContentMessage("", utils.getLabel("", paymentResponse.getMessage()));

                        alertBox.setPositiveBtn(utils.getLabel("", "LBL_ADD_CARD"));
                        alertBox.setNegativeBtn(utils.getLabel("", "LBL_CANCEL_TXT"));
                        alertBox.setBtnClickListener(new GenerateAlertBox.HandleAlertBtnClick() {
                            @Override
                            public void handleBtnClick(int btnId) {
                                // Button id 1 is treated as the positive button. It opens
                                // CardPaymentActivity for a result under request code 131, and
                                // every other id just closes the dialog.
                                if (btnId == 1) {
                                    alertBox.closeAlertBox();
                                    Bundle bn_pass = new Bundle();
                                    new ActivityLauncher(getThisContext()).startActForResult(CardPaymentActivity.class, bn_pass, 131);

                                } else {
                                    alertBox.closeAlertBox();
                                }
                            }
                        });
                        alertBox.showAlertBox();

                    } else {
                        utils.showGeneralMessage("", utils.getLabel("", paymentResponse.getMessage()));
                    }
                } else {
                    utils.showError();
                }
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == vn.momo.momo_partner.AppMoMoLib.getInstance().REQUEST_CODE_MOMO && resultCode == RESULT_OK) {
            if (data != null) {
                // A missing status extra reads as -1 and falls to the final else. Status 0 means
                // the SDK returned a result, 1 means it reported a failure, and 2 or any other
                // value gets the no-information text.
                if (data.getIntExtra("status", -1) == 0) {
                    if (data.getStringExtra("data") != null && !data.getStringExtra("data").equals("")) {
                        // Sends the phone number and token from the SDK, with the member id, app
                        // type and the amount field from startMomoPayment. The server's reply
                        // message is shown only when the reply was non-empty.
                        disposables.add(apiService.sendRequestToMomo(data.getStringExtra("phonenumber"), data.getStringExtra("data"),
                                utils.getMemberId(), AppConstants.APP_TYPE, amount)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                                .map(new io.reactivex.functions.Function<String, PagingResponse>() {
                                    @Override
                                    public PagingResponse apply(String responseStr) {
                                        PagingResponse getResetPassResponse = new PagingResponse();
                                        if (responseStr != null && !responseStr.equals("")) {
                                            getResetPassResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.KEY_MESSAGE, responseStr));
                                        } else {
                                            getResetPassResponse.setIsFailed(true);
                                        }
                                        return getResetPassResponse;
                                    }
                                })
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                utils.showGeneralMessage("", getString(R.string.message_general_error));
                            }

                            @Override
                            public void onNext(Object aVoid) {
                                a((PagingResponse) aVoid);
                            }

                            public void a(PagingResponse paymentResponse) {
                                if(paymentResponse.getIsFailed() == false) {
                                    utils.showGeneralMessage("", paymentResponse.getMessage());
                                }
                            }
                        }));
                    }
                    else {
                        // Status 0 without a token shows the SDK's own message after a fixed
                        // prefix.
                        utils.showGeneralMessage("", "message: Get token " + data.getStringExtra("message"));
                    }

                } else if (data.getIntExtra("status", -1) == 1) {
                    // Used when the SDK supplies no message for status 1.
                    String message = "Thất bại";
                    if (data.getStringExtra("message") != null) {
                        message = data.getStringExtra("message");
                    }
                    utils.showGeneralMessage("", "message: " + message);
                } else if (data.getIntExtra("status", -1) == 2) {
                    utils.showGeneralMessage("", "message: Không nhận được thông tin");
                } else {
                    utils.showGeneralMessage("", "message: Không nhận được thông tin");
                }
            } else {
                utils.showGeneralMessage("", "message: Không nhận được thông tin");
            }
        } else {
            utils.showGeneralMessage("", "message: Không nhận được thông tin");
        }
    }

    /**
     * Hides the balance spinner only if it is showing, so calling it twice is harmless.
     */
    public void hideLoading() {
        if (loadingProgress.getVisibility() == View.VISIBLE) {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the content with the error view and makes retry reload the balances.
     * loadTransactions hides the error view again before starting that reload.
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
                loadTransactions(false);
            }
        });
    }

    /**
     * Loads the main and promotion wallet balances. When isGift is false it shows the spinner and
     * hides the content while loading, and on failure it switches to the no-internet view. When
     * isGift is true a failure leaves the current screen in place.
     */
    public void loadTransactions(boolean isGift) {
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
        if (loadingProgress.getVisibility() != View.VISIBLE && isGift == false) {
            loadingProgress.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
        // A final copy is kept for the anonymous observer below, which reads it after the request
        // completes.
        final boolean finalIsGift = isGift;

        disposables.add(apiService.getTransactionHistory(utils.getMemberId(), AppConstants.APP_TYPE, null, page)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(new io.reactivex.functions.Function<String, CheckTransactionsResponse>() {
                    @Override
                    public CheckTransactionsResponse apply(String responseStr) {
                        CheckTransactionsResponse checkTransactionsResponse = new CheckTransactionsResponse();
                        if (responseStr != null && !responseStr.equals("")) {
                            // Both balances are read as strings. An empty reply marks the response
                            // failed and is treated the same as a network error.
                            final String lblBalance = GeneralFunctions.getJsonValue("user_available_main_wallet", responseStr);

                            final String promoWallet = GeneralFunctions.getJsonValue("user_available_fPromotion_wallet", responseStr);


                            checkTransactionsResponse.setLblBalance(lblBalance);

                            checkTransactionsResponse.setPromoWallet(promoWallet);
                        } else {
                            checkTransactionsResponse.setIsFailed(true);
                        }
                        return checkTransactionsResponse;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                // The content is shown again before deciding whether to replace it with the error
                // view.
                scrollView.setVisibility(View.VISIBLE);
                if (finalIsGift == false) {
                    showNoInternet();
                }
                loading = false;
            }

            @Override
            public void onNext(Object aVoid) {
                a((CheckTransactionsResponse) aVoid);
            }

            public void a(CheckTransactionsResponse checkTransactionsResponse) {
                hideLoading();
                scrollView.setVisibility(View.VISIBLE);
                if (checkTransactionsResponse.getIsFailed() == false) {
                    TextView walletamountTxt = (TextView) findViewById(R.id.walletamountTxt);
                    TextView walletpromoamountTxt = (TextView) findViewById(R.id.walletpromoamountTxt);
                    // Both balances go through formatAmount before display.
                    walletamountTxt.setText(utils.formatAmount(checkTransactionsResponse.getLblBalance()));
                    walletpromoamountTxt.setText(utils.formatAmount(checkTransactionsResponse.getPromoWallet()));
                } else {
                    if (finalIsGift == false) {
                        showNoInternet();
                    }
                }
                loading = false;
            }
        }));
    }

    public Context getThisContext() {
        return MyWalletActivity.this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One listener class serves every clickable view. The if chain matches the views whose ids
     * were generated at runtime. The switch then runs for every click as well, matching the layout
     * ids, so a view handled by the chain still passes through it.
     */
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(v.getId() == momoBtn.getId()) {
                submitMomoRecharge();
            }
            else if(v.getId() == momoArea.getId()) {
                // Tapping the MoMo area behaves exactly like tapping the MoMo button.
                submitMomoRecharge();
            }
            else if(v.getId() == atmBtn.getId()) {
                submitNlRecharge();
            }
            else if(v.getId() == historyBtn.getId()) {
                Intent intent = new Intent(MyWalletActivity.this, MyWalletHistoryActivity.class);
                startActivity(intent);
            }
            switch (v.getId()) {
                case R.id.backImgView:
                    MyWalletActivity.super.onBackPressed();
                    break;
                case R.id.viewTransactionsTxt:
                    Intent intent = new Intent(MyWalletActivity.this, MyWalletHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.addMoneybtn1:
                    // A preset button puts the full profile amount into the box, for example
                    // "50000" rather than the "50k" shown on the button.
                    rechargeBox.setText(GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_1", userProfileJson));
                    break;
                case R.id.addMoneybtn2:
                    rechargeBox.setText(GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_2", userProfileJson));
                    break;
                case R.id.addMoneybtn3:
                    rechargeBox.setText(GeneralFunctions.getJsonValue("WALLET_FIXED_AMOUNT_3", userProfileJson));
                    break;
                case R.id.termsTxt:
                    Bundle bn_pass1 = new Bundle();
                    // "4" is the page id passed to StaticPageActivity for the terms text.
                    bn_pass1.putString("staticpage", "4");
                    new ActivityLauncher(getThisContext()).startAct(StaticPageActivity.class, bn_pass1);
                    break;
                default:
                    break;
            }
        }
    }

}
