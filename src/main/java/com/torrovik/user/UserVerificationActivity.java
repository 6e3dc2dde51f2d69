/*
 * Shows and uploads three identity-verification photos (front, back and selfie) for the signed-in
 * member. onCreate fetches the member's stored images and routes each one by its "type" to one of
 * three show methods, which load it into the matching slot. Tapping a slot records its side in the
 * shared side field and opens an image-source dialog; the chosen image returns through
 * onActivityResult. uploadImage then chains four steps: request an upload URL, compress the file
 * off the main thread, send the bytes to that URL, and report the side to the server, whose reply
 * refreshes the slot and posts an event. The side field is read again only when the last reply
 * arrives, so it is saved and restored across recreation together with the captured file path.
 */
package com.torrovik.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dialog.ImageSourceDialog;
import com.event.ImageVerifyUploadedEvent;
import com.zenvitor.files.FileHelper;
import com.model.response.CompressedUploadImageResponse;
import com.model.response.PagingResponse;
import com.model.response.UploadImageResponse;
import com.network.ApiClient;
import com.common.AppConstants;
import com.common.AppUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class UserVerificationActivity extends BaseUploadImageActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Slot 1 (front): actionHolder1 is the tap target, docActionImg1 and docActionDesc1 are its
     * action icon and label (switched to edit once a photo is shown), docImgView1 holds the photo
     * and docDescView1 its caption; slots 2 and 3 repeat this layout for back and selfie.
     */
    @BindView(R.id.actionHolder1)
    RelativeLayout actionHolder1;

    @BindView(R.id.docActionImg1)
    ImageView docActionImg1;
    @BindView(R.id.docActionDesc1)
    TextView docActionDesc1;
    @BindView(R.id.docImgView1)
    ImageView docImgView1;
    @BindView(R.id.docDescView1)
    TextView docDescView1;


    @BindView(R.id.actionHolder2)
    RelativeLayout actionHolder2;
    @BindView(R.id.docActionImg2)
    ImageView docActionImg2;
    @BindView(R.id.docActionDesc2)
    TextView docActionDesc2;
    @BindView(R.id.docImgView2)
    ImageView docImgView2;
    @BindView(R.id.docDescView2)
    TextView docDescView2;


    @BindView(R.id.actionHolder3)
    RelativeLayout actionHolder3;
    @BindView(R.id.docActionImg3)
    ImageView docActionImg3;
    @BindView(R.id.docActionDesc3)
    TextView docActionDesc3;
    @BindView(R.id.docImgView3)
    ImageView docImgView3;
    @BindView(R.id.docDescView3)
    TextView docDescView3;

    /**
     * Path of the captured image, set through setImagePath or from the IMAGE_PATH extra in
     * onActivityResult; request 100 falls back to this value when the result carries no path.
     */
    String filePath;
    /**
     * Side of the capture in progress ("front", "back" or "selfie"); set by startCapture, used to
     * build imageType and read again by the verify reply handler to pick which slot to refresh.
     */
    String side = "front";
    /**
     * Raw profile JSON from the launching intent; only its eCodVerified value is read here.
     */
    String profileJson = "";

    /**
     * Extra key under which callers pass the profile JSON read in onCreate.
     */
    public static String PROFILE_JSON_EXTRA = "USER_PROFILE_JSON";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, because binding looks up every
        // @BindView id in it and fails on a missing one.
        setContentView(R.layout.activity_user_verification);
        ButterKnife.bind(this);


        profileJson = getIntent().getStringExtra(PROFILE_JSON_EXTRA);

        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.setTitle(R.string.title_verify_user);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        // The fetch starts before the click listeners are set; its results arrive later on the
        // main thread, so the order does not affect them.
        loadVerifyImages();

        // Each slot passes a fixed side string that must match the "type" values in the fetched
        // list and the checks in the verify reply handler.
        actionHolder1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCapture("front");
            }
        });

        actionHolder2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCapture("back");
            }
        });

        actionHolder3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCapture("selfie");
            }
        });

        // When the profile's eCodVerified is "Yes" (any case), all three tap targets are hidden so
        // no new capture can start; already stored photos still load.
        String eCodVerified = com.zenvitor.files.GeneralFunctions.getJsonValue("eCodVerified", profileJson);

        if (!TextUtils.isEmpty(eCodVerified) && "Yes".equalsIgnoreCase(eCodVerified)){
            actionHolder1.setVisibility(View.GONE);
            actionHolder2.setVisibility(View.GONE);
            actionHolder3.setVisibility(View.GONE);
        }
    }

    /**
     * The side is stored before the dialog opens because the picked image only arrives later in
     * onActivityResult. The 100 and 2 passed to the dialog equal the two request codes handled
     * there. Without camera permission only a message is shown and no dialog opens.
     */
    private void startCapture(String side) {
        this.side = side;

        if (generalFunc.hasCameraPermission()) {
            new ImageSourceDialog(this, 100, 2).run();
        } else {
            generalFunc.showGeneralMessage("", getString(R.string.message_allow_to_use_camera));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(outState);
        // The key "file_uri" holds a plain file path; onRestoreInstanceState reads it back under
        // the same key.
        outState.putString("file_uri", filePath);
        outState.putString("side", side);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        filePath = savedInstanceState.getString("file_uri");
        // The default keeps the current side if the saved bundle has no "side" entry.
        side = savedInstanceState.getString("side", side);
    }


    /**
     * Fetches the member's stored verification images and fills the slots. The response string is
     * parsed on a computation thread into a PagingResponse: a null or empty body sets the error
     * flag, a false success flag keeps the server message, and a true one collects each entry's
     * iUserId, image and type into a map. The result is then handled on the main thread.
     */
    private void loadVerifyImages() {

        disposables.add(apiService.imageVerify(generalFunc.getMemberId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String s) throws JSONException {
                        PagingResponse commonResopose = new PagingResponse();
                        JSONArray jobArray;
                        if (s != null && !s.equals("")) {
                            boolean isDataAvail = com.zenvitor.files.GeneralFunctions.checkDataAvail(AppConstants.SUCCESS_KEY, s);
                            commonResopose.setSuccess(isDataAvail);

                            if (isDataAvail) {
                                ArrayList<HashMap<String, String>> arrImages = new ArrayList<>();

                                jobArray = generalFunc.getJsonArray("data", s);

                                for (int i = 0; i < jobArray.length(); i++) {

                                    JSONObject jobData = generalFunc.getJsonObject(jobArray, i);
                                    HashMap<String, String> item = new HashMap<String, String>();

                                    // getString throws JSONException when a key is missing; apply
                                    // declares it, so RxJava routes it to onError, which hides the
                                    // loading indicator and shows the generic error.
                                    item.put("iUserId", jobData.getString("iUserId"));
                                    item.put("image", jobData.getString("image"));
                                    item.put("type", jobData.getString("type"));

                                    arrImages.add(item);

                                }
                                commonResopose.setData(arrImages);
                            } else {
                                String message = com.zenvitor.files.GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, s);
                                commonResopose.setMessage(message);
                            }
                        } else {
                            commonResopose.setError(true);
                        }

                        return commonResopose;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                    // Routes each entry by its type, ignoring case, to the matching slot; entries
                    // with another type are skipped and an empty list leaves every slot unchanged.
                    // If two entries share a type, the later one wins because both load into the
                    // same view.
                    public void handleResponse(PagingResponse responseHolder) {
                        showLoading(false, "");
                        if (!responseHolder.isError()) {

                            if (responseHolder.isSuccess()) {
                                if (responseHolder.getData() != null && responseHolder.getData().size() > 0){

                                    for (int i = 0; i < responseHolder.getData().size(); i++) {
                                        HashMap<String, String> item = responseHolder.getData().get(i);
                                        if (item != null){
                                            if ("front".equalsIgnoreCase(item.get("type"))){
                                                showFrontImage(item.get("image"));
                                            } else if ("back".equalsIgnoreCase(item.get("type"))){
                                                showBackImage(item.get("image"));
                                            } else if ("selfie".equalsIgnoreCase(item.get("type"))){
                                                showSelfieImage(item.get("image"));
                                            }
                                        }
                                    }


                                }
                            } else {
                                generalFunc.showGeneralMessage("", responseHolder.getMessage());
                            }
                        } else {
                            generalFunc.showError();
                        }
                    }

                    @Override
                    public void onNext(Object object) {
                        // The observer is typed on Object, so each item is cast back to the
                        // PagingResponse built by the map step.
                        handleResponse((PagingResponse) object);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showLoading(false, "");
                        generalFunc.showError();
                    }

                    // Runs when subscribeWith is called, here on the main thread from onCreate, so
                    // the loading indicator appears before the request starts.
                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, "");
                    }

                    @Override
                    public void onComplete() {
                    }
                })
        );

    }

    private void showFrontImage(String imagePath){

        String path = imagePath;

        if(!imagePath.startsWith("http://")  && !imagePath.startsWith("https://")){
            path = "https://storage.example/webimages/upload/verify/" + generalFunc.getMemberId() + "/" + imagePath;
        }

        // Clearing the color filter and tint keeps any tint set on the view from recoloring the
        // loaded photo; the dotted border marks the slot as filled.
        docImgView1.setColorFilter(null);
        docImgView1.clearColorFilter();
        ImageViewCompat.setImageTintList(docImgView1, null);
        docImgView1.setBackground(getResources().getDrawable(R.drawable.dotted_border));

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icon_cmt_mat_truoc)
                .error(R.drawable.icon_cmt_mat_truoc);

        // With disk and memory caching both off, Glide fetches the address again every time, so a
        // replaced file under the same name is shown fresh; the front placeholder stays visible
        // while loading and on failure.
        Glide.with(this)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(requestOptions)
                .into(docImgView1);

        // The action icon and label switch to edit, so tapping the slot again replaces the photo.
        docActionImg1.setImageResource(R.drawable.baseline_edit_black_24);
        docActionDesc1.setText(R.string.title_edit);
        docDescView1.setText(R.string.message_id_photo_front);
    }

    /**
     * Same steps as showFrontImage, for slot 2 and with the back-side placeholder.
     */
    private void showBackImage(String imagePath){

        String path = imagePath;

        if(!imagePath.startsWith("http://")  && !imagePath.startsWith("https://")){
            path = "https://storage.example/webimages/upload/verify/" + generalFunc.getMemberId() + "/" + imagePath;
        }

        docImgView2.setColorFilter(null);
        docImgView2.clearColorFilter();
        ImageViewCompat.setImageTintList(docImgView2, null);
        docImgView2.setBackground(getResources().getDrawable(R.drawable.dotted_border));


        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icon_cmt_mat_sau)
                .error(R.drawable.icon_cmt_mat_sau);

        Glide.with(this)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(requestOptions)
                .into(docImgView2);

        docActionImg2.setImageResource(R.drawable.baseline_edit_black_24);
        docActionDesc2.setText(R.string.title_edit);
        docDescView2.setText(R.string.message_id_photo_back);
    }

    /**
     * Same steps as showFrontImage, for slot 3 and with the selfie placeholder.
     */
    private void showSelfieImage(String imagePath){
        String path = imagePath;

        if(!imagePath.startsWith("http://")  && !imagePath.startsWith("https://")){
            path = "https://storage.example/webimages/upload/verify/" + generalFunc.getMemberId() + "/" + imagePath;
        }

        docImgView3.setColorFilter(null);
        docImgView3.clearColorFilter();
        ImageViewCompat.setImageTintList(docImgView3, null);
        docImgView3.setBackground(getResources().getDrawable(R.drawable.dotted_border));


        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icon_cmt_ca_nhan)
                .error(R.drawable.icon_cmt_ca_nhan);

        Glide.with(this)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(requestOptions)
                .into(docImgView3);

        docActionImg3.setImageResource(R.drawable.baseline_edit_black_24);
        docActionDesc3.setText(R.string.title_edit);
        docDescView3.setText(R.string.message_id_photo_selfie);
    }

    /**
     * Hook from the base upload activity; the stored path is the fallback for request 100 when the
     * result carries no IMAGE_PATH extra.
     */
    @Override
    public void setImagePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 100 an IMAGE_PATH extra, when present and not empty, replaces the stored
        // path. A result code of 0 (cancelled) does nothing; any other code that is not OK shows
        // the failed-capture message.
        if (requestCode == 100) {
            boolean isImageCheckEnabled = generalFunc.isImageSizeCheckEnabled();
            if (resultCode == RESULT_OK) {

                if (data != null && !TextUtils.isEmpty(data.getStringExtra("IMAGE_PATH"))) {
                    this.filePath = data.getStringExtra("IMAGE_PATH");
                }

                if (AppUtils.isImageAtLeast256(this.filePath) && isImageCheckEnabled) {
                    uploadImage(this.filePath);
                } else {
                    generalFunc.showGeneralMessage("", generalFunc.getLabel(getString(R.string.message_min_image_res), "LBL_MIN_RES_IMAGE"));
                }

            } else if (resultCode != 0) {
                this.generalFunc.showGeneralMessage("", this.generalFunc.getLabel("", "LBL_FAILED_CAPTURE_IMAGE_TXT"));
            }
        }

        // Request 2 returns a content Uri in data, which FileHelper turns into a file path before
        // the same size check as request 100.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                boolean isImageCheckEnabled = generalFunc.isImageSizeCheckEnabled();
                Uri selectedImage = data.getData();
                String filePath = FileHelper.getPath(getApplicationContext(), selectedImage);
                if (AppUtils.isImageAtLeast256(filePath) && isImageCheckEnabled) {
                    uploadImage(filePath);
                } else {
                    generalFunc.showGeneralMessage("", generalFunc.getLabel(getString(R.string.message_min_image_res), "LBL_MIN_RES_IMAGE"));
                }
            }
        }
    }

    /**
     * The MIME type comes from the file extension, e.g. "/x/photo.jpg" gives "image/jpg", and is
     * later sent with the binary upload.
     */
    private void uploadImage(String filePath) {
        String mimeType = "image/" + getFileExtension(filePath);

        String uploadId = generalFunc.getMemberId();
        // For side "front" this gives "image_verify_codfront"; the same value is sent both when
        // asking for the upload URL and in the verify call.
        String imageType = "image_verify_cod" + side;

        //get url_upload
        disposables.add(apiService.getUploadIdUrl(uploadId, imageType)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<String, UploadImageResponse>() {
                    @Override
                    public UploadImageResponse apply(String s) {

                        UploadImageResponse commonResopose = new UploadImageResponse();

                        // A null or empty body marks the lookup as failed; on success the upload
                        // target url_upload and the image address url_image are kept.
                        if (s != null && !s.equals("")) {
                            boolean isDataAvail = com.zenvitor.files.GeneralFunctions.checkDataAvail(AppConstants.SUCCESS_KEY, s);
                            commonResopose.setIsDataAvailable(isDataAvail);

                            if (isDataAvail) {
                                commonResopose.setUrlUpload(com.zenvitor.files.GeneralFunctions.getJsonValue("url_upload", s));
                                commonResopose.setUrlImage(com.zenvitor.files.GeneralFunctions.getJsonValue("url_image", s));
                            }
                        } else {
                            commonResopose.setIsFailed(true);
                        }

                        return commonResopose;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<UploadImageResponse, CompressedUploadImageResponse>() {
                    @Override
                    public CompressedUploadImageResponse apply(UploadImageResponse uploadImageResponse) {
                        CompressedUploadImageResponse commonResopose = new CompressedUploadImageResponse();
                        commonResopose.setResponse(uploadImageResponse);

                        RequestBody requestBody = null;
                        try {
                            File actualImage = new File(filePath);
                            // Compressor settings: quality 80 and at most 1024 by 1024 pixels.
                            id.zelory.compressor.Compressor compressedImage =
                                    new id.zelory.compressor.Compressor(getApplicationContext());
                            compressedImage.setQuality(80);
                            compressedImage.setMaxWidth(1024);
                            compressedImage.setMaxHeight(1024);

                            String fileExt2 = AppUtils.getFileExtension(filePath);

                            // The output format follows the extension, ignoring case: "png",
                            // "jpeg" or "webp"; any other extension, e.g. "jpg", leaves the
                            // Compressor's own default format.
                            if ("PNG".equalsIgnoreCase(fileExt2)) {
                                compressedImage.setCompressFormat(Bitmap.CompressFormat.PNG);
                            } else if ("JPEG".equalsIgnoreCase(fileExt2)) {
                                compressedImage.setCompressFormat(Bitmap.CompressFormat.JPEG);
                            } else if ("WEBP".equalsIgnoreCase(fileExt2)) {
                                compressedImage.setCompressFormat(Bitmap.CompressFormat.WEBP);
                            }

                            // If compression throws, actualImage still points at the original
                            // file, so the uncompressed image is sent instead.
                            try {
                                actualImage = compressedImage.compressToFile(new File(filePath));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // The buffer is sized from available() on the local file and filled by
                            // reading until end of stream.
                            InputStream is = new FileInputStream(actualImage);
                            byte[] buf;
                            buf = new byte[is.available()];
                            while (is.read(buf) != -1) ;

                            // compressed image bytes as request body
                            requestBody = RequestBody.create(
                                    MediaType.parse("application/octet-stream"), buf);
                        } catch (IOException e) {
                            // Any IOException here leaves requestBody null, which handleCompressed
                            // treats as a failure.
                            e.printStackTrace();
                        }
                        commonResopose.setRequestBody(requestBody);
                        return commonResopose;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                    // Stops with the generic error when the URL lookup failed or returned no data;
                    // otherwise it uploads the body if one was built.
                    public void handleCompressed(CompressedUploadImageResponse compressedImageResponse) {
                        if (compressedImageResponse.getResponse().getIsFailed() || !compressedImageResponse.getResponse().getIsDataAvailable()) {
                            showLoading(false, null);
                            generalFunc.showError();
                            return;
                        }

                        if (compressedImageResponse.getRequestBody() != null) {
                            // Sends the compressed bytes to the url_upload address from the first
                            // step, with the MIME type computed from the file extension.
                            disposables.add(ApiClient.getService().uploadBinaryFile(compressedImageResponse.getResponse().getUrlUpload(), mimeType, compressedImageResponse.getRequestBody())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                                        public void handleUploadResult(Response response) {

                                            if (response.isSuccessful()) {
                                                // Only a successful HTTP status leads to the verify
                                                // call, which sends the side, the member id in
                                                // several fields, the stored session id (or "" when
                                                // the member id is empty), user type, platform, app
                                                // version, package name and imageType.
                                                disposables.add(apiService.verifyCod(side, generalFunc.getMemberId(), generalFunc.getMemberId(),
                                                                generalFunc.getMemberId().equals("") ? "" :
                                                                        generalFunc.retrieveValue(AppUtils.appSessionId), AppConstants.USER_TYPE, generalFunc.getMemberId(), "Android",
                                                                AppUtils.getAppVersion(), getPackageName(), imageType)
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                                                            // Reads imageUrl from the reply and shows it in the
                                                            // slot named by side, then toasts that slot's
                                                            // caption and posts ImageVerifyUploadedEvent to
                                                            // EventBus subscribers. If side matches no slot, no
                                                            // image changes and the front caption is shown.
                                                            public void handleVerifyResult(String s) {
                                                                showLoading(false, null);

                                                                String message = getString(R.string.message_id_photo_front);
                                                                if ("front".equalsIgnoreCase(side)){
                                                                    message = getString(R.string.message_id_photo_front);
                                                                    showFrontImage(com.zenvitor.files.GeneralFunctions.getJsonValue("imageUrl", s));

                                                                } else if ("back".equalsIgnoreCase(side)){
                                                                    message = getString(R.string.message_id_photo_back);
                                                                    showBackImage(com.zenvitor.files.GeneralFunctions.getJsonValue("imageUrl", s));
                                                                } else if ("selfie".equalsIgnoreCase(side)){
                                                                    message = getString(R.string.message_id_photo_selfie);
                                                                    showSelfieImage(com.zenvitor.files.GeneralFunctions.getJsonValue("imageUrl", s));
                                                                }

                                                                Toast.makeText(getApplicationContext(),
                                                                        message, Toast.LENGTH_LONG).show();

                                                                EventBus.getDefault().post(new ImageVerifyUploadedEvent());
                                                            }

                                                            @Override
                                                            public void onNext(Object object) {
                                                                handleVerifyResult((String) object);
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                e.printStackTrace();
                                                                showLoading(false, null);
                                                                generalFunc.showError();
                                                            }

                                                            // No loading call here: the indicator shown by the
                                                            // outer subscriber's onStart stays on through the
                                                            // nested requests until a result or error handler
                                                            // hides it.
                                                            @Override
                                                            protected void onStart() {
                                                                super.onStart();
                                                            }

                                                            @Override
                                                            public void onComplete() {
                                                            }
                                                        })
                                                );

                                            } else {
                                                showLoading(false, null);
                                                generalFunc.showError();
                                            }
                                        }

                                        @Override
                                        public void onNext(Object object) {
                                            handleUploadResult((Response) object);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                            showLoading(false, null);
                                            generalFunc.showError();
                                        }

                                        @Override
                                        protected void onStart() {
                                            super.onStart();
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    }
                            ));

                        } else {
                            // A null request body means the file could not be read, so the upload
                            // is skipped and the generic error is shown.
                            showLoading(false, null);
                            generalFunc.showError();
                        }
                    }

                    @Override
                    public void onNext(Object object) {
                        handleCompressed((CompressedUploadImageResponse) object);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showLoading(false, null);
                        generalFunc.showError();
                    }

                    // Shows the uploading indicator as soon as the chain is subscribed; every end
                    // path in the three nested observers hides it again.
                    @Override
                    protected void onStart() {
                        super.onStart();
                        showLoading(true, getString(R.string.message_uploading));
                    }

                    @Override
                    public void onComplete() {
                    }
                })
        );
    }

    /**
     * Turns the path into a file URI and takes the extension after the last dot, without the dot,
     * e.g. "/x/photo.jpg" gives "jpg".
     */
    private String getFileExtension(String filePath) {
        File file = new File(filePath);
        return MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
    }
}
