/*
 * Runs a one-to-one chat screen for a trip. It reads the other user's id and the trip id from the
 * launching intent, then asks the presenter, reached by casting getBasePresenter() to
 * MessageDetailPresenter, to load that user's status and messages into a ChatKit list. Each
 * non-blank submitted message goes two ways: to the presenter as a MesDetailModel, and to the API
 * as a trip-message notification. The presenter's observing is stopped in onDestroy, and the error
 * dialog offers either a status reload or leaving the screen.
 */
package com.torrovik.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.AppConstants;
import com.common.AppUtils;
import com.zenvitor.files.GeneralFunctions;
import com.model.MesDetailModel;
import com.model.chat.Message;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.utils.DateFormatter;
import com.ui.BaseActivity;
import com.ui.BasePresenter;
import com.ui.GenerateAlertBox;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;

public class MesDetailActivity extends BaseActivity implements View.OnClickListener, MesDetailView {
    public GeneralFunctions generalFunc;
    @BindView(R.id.backImgView)
    ImageView btnBack;
    @BindView(R.id.titleTxt)
    TextView titleTxt;
    @BindView(R.id.loadingMessages)
    LinearLayout mLoadingMessages;
    @BindView(R.id.messagesList)
    MessagesList mMessagesList;
    @BindView(R.id.input)
    MessageInput mMessageInput;
    /**
     * otherUserId comes from the "idb" intent extra and can be null if the extra is absent;
     * chatSenderId is the current member id prefixed with "passenger_".
     */
    String otherUserId;
    String tripId;
    String chatSenderId;
    private ImageLoader imageLoader;
    private MessagesListAdapter<Message> messagesAdapter;
    /**
     * Given to the adapter as its sender id; ChatKit compares it with each message's user id to
     * decide which messages are drawn as outgoing.
     */
    protected final String currentUserId = "0";
    private ArrayList<String> messageIds = new ArrayList<>();

    @Override
    public BasePresenter getPresenter() {
        // Returns a new MesDetailPresenterImpl on every call, not a cached one.
        return createPresenter();
    }

    public MessagesListAdapter<Message> getMessagesAdapter() {
        return messagesAdapter;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.backImgView) {
            onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden first, so it does not stay open over the previous screen.
        AppUtils.setKeyboardAlwaysHidden(this);
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        ((MessageDetailPresenter) getBasePresenter()).stopObserving();
        // The presenter is told to stop observing before the superclass tears the activity down.
        super.onDestroy();
    }

    public MesDetailPresenterImpl createPresenter() {
        return new MesDetailPresenterImpl(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        generalFunc = new GeneralFunctions(this);
        chatSenderId = "passenger_" + generalFunc.getMemberId();

        otherUserId = getIntent().getStringExtra("idb");
        tripId = getIntent().getStringExtra("tripId");
        // Logs the recipient id under an "onClick" label, although this runs during view setup.
        Log.d("MesDetailActivity", "onClick: " + otherUserId);
        ((MessageDetailPresenter) getBasePresenter()).showStatus(otherUserId);
        btnBack.setOnClickListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(4.0f);
        ((MessageDetailPresenter) getBasePresenter()).showMessage(otherUserId);
        titleTxt.setText(getString(R.string.title_chat));
        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.ic_no_pic_user)
                        .error(R.drawable.ic_no_pic_user);
                Glide.with(MesDetailActivity.this).load(url)
                        .apply(options)
                        .into(imageView);
            }
        };
        messagesAdapter = new MessagesListAdapter<>(currentUserId, imageLoader);
        messagesAdapter.registerViewClickListener(R.id.messageUserAvatar, (MessagesListAdapter.OnMessageViewClickListener<Message>) (view, message) -> {

        });
        // Today and yesterday get localized words; older dates use zero-padded
        // day/month/four-digit year.
        messagesAdapter.setDateHeadersFormatter((DateFormatter.Formatter) date -> {
            if (DateFormatter.isToday(date)) {
                return getString(R.string.text_today);
            } else if (DateFormatter.isYesterday(date)) {
                return getString(R.string.text_yesterday);
            } else {
                return DateFormatter.format(date, "dd/MM/yyyy");
            }
        });
        // The adapter is attached only after the formatter is set, so the first headers already
        // use these labels.
        mMessagesList.setAdapter(messagesAdapter);

        mMessageInput.setInputListener(input -> {
            // Input made only of whitespace is ignored, but non-blank text is sent untrimmed. The
            // timestamp is in whole seconds, for example 1700000000123 ms / 1000 = 1700000000.
            if (!TextUtils.isEmpty(input.toString().trim())) {
                ((MessageDetailPresenter) getBasePresenter()).showDetail(new MesDetailModel(chatSenderId, otherUserId, new Date().getTime() / 1000, input.toString(), "text", tripId));

                // The recipient is read from the intent again, and it holds the same "idb" value
                // as otherUserId.
                sendTripMessage(input.toString(), getIntent().getStringExtra("idb"));
            }
            // Returning true tells ChatKit to clear the input box after every submit, even a blank
            // one.
            return true;
        });
    }

    /**
     * The request runs on an IO thread and is observed on the main thread. Only a failure produces
     * a visible effect, the general error; the response body and completion are not used.
     */
    public void sendTripMessage(String msg, String otherUserId) {

        compositeDisposable.add(apiService.sendTripMessageNotification(AppConstants.APP_TYPE, generalFunc.getMemberId(), otherUserId, msg, tripId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable error) {
                        generalFunc.showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    public void hideLoading() {
        // The visibility is set only when it actually changes, so repeated calls do nothing.
        if (mLoadingMessages.getVisibility() != View.GONE) {
            mLoadingMessages.setVisibility(View.GONE);
        }
    }

    public void showErrorDialog() {
        GenerateAlertBox box = new GenerateAlertBox(this);
        box.setContentMessage(getString(R.string.title_error), getString(R.string.message_general_error));
        box.setBtnClickListener(this::onErrorAction);
        box.setPositiveBtn(getString(R.string.text_try_again));
        box.setNegativeBtn(getString(R.string.text_go_back));
        // The dialog cannot be dismissed without a choice, so the user must either retry or go
        // back.
        box.setCancelable(false);
        box.showAlertBox();
    }

    private void onErrorAction(int action) {
        // 1 is the positive ("try again") button
        if (action == 1) {
            ((MessageDetailPresenter) getBasePresenter()).showStatus(otherUserId);
        } else {
            // Any action other than 1, including the negative button, leaves the screen.
            onBackPressed();
        }
    }

    @Override
    public String getRecipientId() {
        // Returns the id from the "idb" extra, which is null if the extra was not supplied.
        return otherUserId;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_mesdetail;
    }

    @Override
    public Context getContext() {
        // Returns the activity itself, so callers receive an Activity context, not the application
        // context.
        return MesDetailActivity.this;
    }
}
