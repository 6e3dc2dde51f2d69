/*
 * Lets the user upload three identity photos (front, back and selfie) and shows the ones the
 * server already holds. On create it binds the views, reads the profile JSON from the intent,
 * hides all three action rows when that profile's eCodVerified is Yes, and requests the stored
 * images, putting each into the slot that matches its type. Tapping a row stores the side in
 * docSide and starts an image capture whose result arrives in onActivityResult, which checks
 * resolution and permission before calling uploadVerifyImage. That method builds a verify code
 * from docSide, then runs four steps in order: upload-URL request, compression, binary upload and
 * verify call. On success it refreshes the slot for the side; imagePath and docSide survive
 * recreation through the saved instance state.
 */
package com.gv.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import capture.ImageCaptureTask;

import com.bumptech.glide.Glide;
import com.event.ImageVerifyUploadedEvent;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.UriPathResolver;
import com.torrovik.user.R;
import com.model.response.CompressedUploadImageResponse;
import com.model.response.PagingResponse;
import com.model.response.UploadImageResponse;

import h5.g_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import network.PlaceApiClient;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import subscribers.ApiSubscriber;

import utils.AddressRequests;
import utils.AppConstants;

/**
 * Slot 1 is the front photo, slot 2 the back and slot 3 the selfie. Each slot has an action row
 * with its icon and label, plus a preview image and a description text;
 * UserVerificationActivity_ViewBinding fills these fields when ButterKnife.bind runs in onCreate.
 */
public class UserVerificationActivity extends BaseUploadImageActivity {


    @BindView(R.id.toolbar)
    Toolbar toolbar;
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
     * Intent extra key under which the caller passes the user's profile JSON; onCreate reads it
     * once.
     */
    public static String PROFILE_JSON_EXTRA = "USER_PROFILE_JSON";
    /**
     * Path of the last capture returned under request code 100. It is kept in the saved state, so
     * it can still be used when a later result carries no IMAGE_PATH extra.
     */
    String imagePath;

    /**
     * Side the current capture belongs to: "front", "back" or "selfie". openCamera sets it,
     * uploadVerifyImage reads it to build the verify code, and the final verify callback reads it
     * again when the response arrives to pick the slot to refresh.
     */
    String docSide = "front";

    /**
     * Both launchers are registered in onCreate; their results go to onGalleryResult and
     * onCameraResult.
     */
    public ActivityResultLauncher<String> galleryLauncher;
    public ActivityResultLauncher<Uri> takePictureLauncher;

    /**
     * onCreate replaces this with the intent extra, which is null if the caller did not set
     * PROFILE_JSON_EXTRA.
     */
    String profileJson = "";
    /**
     * onCameraResult does nothing while this is null.
     */
    public Uri cameraImageUri = null;

    private String getFileExtension(String path) {
        return MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_verification);
        ButterKnife.bind(this);
        // Must be read before the eCodVerified check below, which looks up its value in this JSON.
        profileJson = getIntent().getStringExtra(PROFILE_JSON_EXTRA);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        toolbar.setNavigationOnClickListener(this::onBackNavigationClick);
        toolbar.setTitle(R.string.title_verify_user);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // Runs after ButterKnife.bind because its callbacks write into the bound slot views.
        loadVerifyImages();
        actionHolder1.setOnClickListener(this::onFrontActionClick);
        actionHolder2.setOnClickListener(this::onBackActionClick);
        actionHolder3.setOnClickListener(this::onSelfieActionClick);

        String isVerified = GeneralFunctions.getJsonValue("eCodVerified", profileJson);
        // An eCodVerified of "Yes", in any letter case, hides all three action rows, so no new
        // photo can be started from this screen.
        if(!TextUtils.isEmpty(isVerified) && "Yes".equalsIgnoreCase(isVerified)){
            actionHolder1.setVisibility(View.GONE);
            actionHolder2.setVisibility(View.GONE);
            actionHolder3.setVisibility(View.GONE);
        }

        // The launchers are registered during onCreate because AndroidX requires
        // registerForActivityResult to be called before the activity reaches the started state.
        this.galleryLauncher =  registerForActivityResult(
                new c.b_2(),
                uri -> onGalleryResult(uri)
        );
        this.takePictureLauncher = registerForActivityResult(new c.e_2(), isSuccess -> {
            onCameraResult(isSuccess);
        });
    }

    private void onBackNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Each row handler passes a fixed side string that matches the type values compared in
     * loadVerifyImages and the verify callback.
     */
    private void onFrontActionClick(View view) {
        openCamera("front");
    }

    private void onBackActionClick(View view) {
        openCamera("back");
    }
    private void onSelfieActionClick(View view) {
        openCamera("selfie");
    }

    /**
     * A null URI means nothing was picked, so nothing happens. Otherwise both the resolution check
     * and the permission check must pass. A failure of either check shows the minimum-resolution
     * message.
     */
    private void onGalleryResult(Uri uri) {
        if (uri == null) return;
        String path = UriPathResolver.getPath(this, uri);
        if(AddressRequests.isValidImageResolution(path) && hasImagePermission()) {
            uploadVerifyImage(path);
        }
        else {
            generalFunc.showGeneralMessage("", generalFunc.retrieveLangLabel("Please select image which has minimum is 256 * 256 resolution.", "LBL_MIN_RES_IMAGE"));
        }

    }

    /**
     * A failed or cancelled capture returns silently; a success follows the same check-then-upload
     * rule as onGalleryResult.
     */
    private void onCameraResult(Boolean isSuccess) {
        if (!isSuccess) {
            return;
        }
        if(cameraImageUri != null) {
            String path = UriPathResolver.getPath(this, cameraImageUri);
            if(AddressRequests.isValidImageResolution(path) && hasImagePermission()) {
                uploadVerifyImage(path);
            }
            else {
                generalFunc.showGeneralMessage("", generalFunc.retrieveLangLabel("Please select image which has minimum is 256 * 256 resolution.", "LBL_MIN_RES_IMAGE"));
            }
        }
    }

    /**
     * Fetches the member's stored verification images and maps the raw string into a
     * PagingResponse. A progress indicator stays up until onResult or onError runs.
     */
    private void loadVerifyImages() {

        disposables.c(apiService.imageVerify(generalFunc.getMemberId()).n(w5.a_2.b())
                .i(w5.a_2.a()).h(new g_2<String, PagingResponse>() {
                    @Override
                    public PagingResponse apply(String responseString) throws Exception {
                        PagingResponse result = new PagingResponse();
                        // A null or empty body sets only the error flag, which onResult turns into
                        // a generic error.
                        if (responseString != null && !responseString.equals("")) {

                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, responseString);

                            result.setDataAvailable(isDataAvail);

                            if (isDataAvail) {
                                // Each element of the data array becomes a map holding its image
                                // and type. getString throws a JSONException when either key is
                                // missing, and that exception leaves apply.
                                ArrayList<HashMap<String, String>> usersList = new ArrayList();

                                JSONArray jVehiclCategoryArr = generalFunc.getJsonArray("data", responseString);
                                for (int i = 0; i < jVehiclCategoryArr.length(); i++) {
                                    JSONObject jVehiclCategoryObj = generalFunc.getJsonObject(jVehiclCategoryArr, i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("image", jVehiclCategoryObj.getString("image"));
                                    map.put("type", jVehiclCategoryObj.getString("type"));
                                    usersList.add(map);
                                }
                                result.setItems(usersList);
                            } else {
                                String message = GeneralFunctions.getJsonValue(AppConstants.MESSAGE_KEY, responseString);
                                result.setMessage(message);
                            }
                        } else {
                            result.setError(true);
                        }
                        return result;
                    }
                })

                .i(e5.a_2.a()).o(new ApiSubscriber<PagingResponse>() {
                    @Override
                    protected void onStarted() {
                        super.onStarted();
                        showProgress(true, "");
                    }

                    @Override
                    public void onResult(PagingResponse dataResponse) {
                        showProgress(false, "");
                        if (!dataResponse.isError()) {
                            if (dataResponse.isDataAvailable()) {
                                if(dataResponse.getItems() != null && dataResponse.getItems().size() > 0) {
                                    // Items are applied in list order. If two items share a type,
                                    // the later one overwrites the same slot, and items with any
                                    // other type are skipped.
                                    for (int i = 0; i < dataResponse.getItems().size(); i++) {
                                        HashMap<String, String> imageObj = dataResponse.getItems().get(i);
                                        if(imageObj != null) {
                                            if ("front".equalsIgnoreCase(imageObj.get("type"))) {
                                                showFrontImage(imageObj.get("image"));
                                            } else if ("back".equalsIgnoreCase(imageObj.get("type"))) {
                                                showBackImage(imageObj.get("image"));
                                            }  else if ("selfie".equalsIgnoreCase(imageObj.get("type"))) {
                                                showSelfieImage(imageObj.get("image"));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // When the server reports no data, its message text is shown
                                // instead of images.
                                generalFunc.showGeneralMessage("", dataResponse.getMessage());
                            }

                        } else {
                            showProgress(false, "");
                            generalFunc.showError();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showProgress(false, "");
                        generalFunc.showError();
                    }

                    @Override
                    public void onComplete() {

                    }


                }));
    }

    /**
     * Stores the side before the capture starts, because the later result handler and
     * uploadVerifyImage read docSide and not an argument.
     */
    private void openCamera(String docSide) {
        this.docSide = docSide;
        // The result comes back to onActivityResult with request code 100.
        new ImageCaptureTask(UserVerificationActivity.this,
                100, 2).run();
    }

    private void showBackImage(String url) {
        // url must not be null, since startsWith is called on it. A bare file name such as
        // "abc.jpg" is prefixed with the verify upload base path and the member id, while full
        // http or https URLs are used as they are.
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://media.example/webimages/upload/verify/" + generalFunc.getMemberId() + "/" + url;
        }
        // Removes any tint the empty slot had, so the loaded photo is not drawn through a colour
        // filter.
        docImgView2.setColorFilter(null);
        docImgView2.clearColorFilter();
        ImageViewCompat.c(docImgView2, null);
        docImgView2.setBackground(getResources().getDrawable(R.drawable.dotted_border));
        // The same back-side drawable is passed to both option calls on the request options.
        s2.f_2 requestOptions = new s2.f_2().d()
                .V(R.drawable.icon_cmt_mat_sau)
                .i(R.drawable.icon_cmt_mat_sau);

        Glide
                .with(this)
                .load(url)
                .g(d2.a_2.b)
                .e0(true)
                .b(requestOptions)
                .into(docImgView2);
        // Once a photo is shown, the action row switches to the edit icon and label, and tapping
        // it again replaces the photo for this side.
        docActionImg2.setImageResource(R.drawable.baseline_edit_black_24);
        docActionDesc2.setText(R.string.title_edit);
        docDescView2.setText(R.string.message_id_photo_back);
    }

    /**
     * Same steps as showBackImage, applied to slot 1 with the front-side drawable and text.
     */
    private void showFrontImage(String url) {
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://media.example/webimages/upload/verify/" + generalFunc.getMemberId() + "/" + url;
        }
        docImgView1.setColorFilter(null);
        docImgView1.clearColorFilter();
        ImageViewCompat.c(docImgView1, null);
        docImgView1.setBackground(getResources().getDrawable(R.drawable.dotted_border));
        s2.f_2 requestOptions = new s2.f_2().d()
                .V(R.drawable.icon_cmt_mat_truoc)
                .i(R.drawable.icon_cmt_mat_truoc);

        Glide
                .with(this)
                .load(url)
                .g(d2.a_2.b)
                .e0(true)
                .b(requestOptions)
                .into(docImgView1);
        docActionImg1.setImageResource(R.drawable.baseline_edit_black_24);
        docActionDesc1.setText(R.string.title_edit);
        docDescView1.setText(R.string.message_id_photo_front);
    }

    /**
     * Same steps as showBackImage, applied to slot 3 with the selfie drawable and text.
     */
    private void showSelfieImage(String url) {
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://media.example/webimages/upload/verify/" + generalFunc.getMemberId() + "/" + url;
        }
        docImgView3.setColorFilter(null);
        docImgView3.clearColorFilter();
        ImageViewCompat.c(docImgView3, null);
        docImgView3.setBackground(getResources().getDrawable(R.drawable.dotted_border));
        s2.f_2 requestOptions = new s2.f_2().d()
                .V(R.drawable.icon_cmt_ca_nhan)
                .i(R.drawable.icon_cmt_ca_nhan);

        Glide
                .with(this)
                .load(url)
                .g(d2.a_2.b)
                .e0(true)
                .b(requestOptions)
                .into(docImgView3);
        docActionImg3.setImageResource(R.drawable.baseline_edit_black_24);
        docActionDesc3.setText(R.string.title_edit);
        docDescView3.setText(R.string.message_id_photo_selfie);
    }

    /**
     * Picks the read permission by API level: READ_MEDIA_IMAGES from Android 13, otherwise
     * READ_EXTERNAL_STORAGE. On API 29 to 32, for example, only READ_EXTERNAL_STORAGE must be
     * granted, while below 29 WRITE_EXTERNAL_STORAGE must also be granted.
     */
    public boolean hasImagePermission() {
        String cameraPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? android.Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

        int pResult0 = v.d_2.a(UserVerificationActivity.this, cameraPermission);
        int pResult2 = v.d_2.a(UserVerificationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Write access is only checked before Android 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return pResult0 == PackageManager.PERMISSION_GRANTED;
        } else {
            return (pResult0 == PackageManager.PERMISSION_GRANTED && pResult2 == PackageManager.PERMISSION_GRANTED);
        }
    }

    // Gets an upload URL, compresses the image, uploads it and then registers it with the server.
    public void uploadVerifyImage(String path) {
        String ext = getFileExtension(path);
        // For "photo.png" this gives "image/png", which is sent with the binary upload.
        String extension = "image/" + ext;
        String userId = generalFunc.getMemberId();

        // For the front side this yields "image_verify_codfront". The value is fixed here, so the
        // upload-URL and verify calls use the side that was current when the upload began.
        String verifyCode = "image_verify_cod" + docSide;

        this.disposables.c(apiService.getUploadIdUrl(userId, verifyCode).n(w5.a_2.b())
                .i(w5.a_2.a()).h(new g_2<String, UploadImageResponse>() {
                    @Override
                    public UploadImageResponse apply(String responseString) {

                        UploadImageResponse result = new UploadImageResponse();
                        // The same parsing rule as loadVerifyImages applies, and when the server
                        // reports no data both URLs stay unset.
                        if (responseString != null && !responseString.equals("")) {

                            boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.ACTION_KEY, responseString);

                            result.setDataAvailable(isDataAvail);

                            if (isDataAvail) {
                                result.setUploadUrl(GeneralFunctions.getJsonValue("url_upload", responseString));
                                result.setImageUrl(GeneralFunctions.getJsonValue("url_image", responseString));
                            }
                        } else {
                            result.setError(true);
                        }
                        return result;

                    }
                })

                .i(w5.a_2.b())
                .h(new g_2<UploadImageResponse, CompressedUploadImageResponse>() {
                    @Override
                    public CompressedUploadImageResponse apply(UploadImageResponse t) {
                        // Compresses the chosen file and turns its bytes into a request body,
                        // passing on the first step's response so the subscriber can check it. The
                        // output format follows AddressRequests.getImageFormat: PNG, JPEG or WEBP
                        // are set explicitly, and any other format leaves that call unmade.
                        RequestBody dataImageObj = null;
                        CompressedUploadImageResponse compressedUploadImageResponse = new CompressedUploadImageResponse();
                        compressedUploadImageResponse.setUploadResponse(t);
                        try {
                            File mFile = new File(path);
                            b5.a_2 compressor = new b5.a_2(getApplicationContext());
                            compressor.f(80);
                            compressor.e(1024);
                            compressor.d(1024);
                            String inputImgExt = AddressRequests.getImageFormat(path);
                            if ("PNG".equalsIgnoreCase(inputImgExt)) {
                                compressor.c(Bitmap.CompressFormat.PNG);
                            }
                            else if ("JPEG".equalsIgnoreCase(inputImgExt)) {
                                compressor.c(Bitmap.CompressFormat.JPEG);
                            }
                            else if ("WEBP".equalsIgnoreCase(inputImgExt)) {
                                compressor.c(Bitmap.CompressFormat.WEBP);
                            }
                            // If compression throws, mFile still points at the original file, so
                            // the uncompressed image is read and uploaded.
                            try {
                                mFile = compressor.a(new File(path));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // The file's bytes are read into an array sized from available() and
                            // sent as application/octet-stream.
                            InputStream iStream = new FileInputStream(mFile);
                            byte[] inputData = new byte[iStream.available()];
                            while (iStream.read(inputData) != -1) {
                            }
                            dataImageObj = RequestBody.create(MediaType.d("application/octet-stream"), inputData);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        compressedUploadImageResponse.setRequestBody(dataImageObj);

                        return compressedUploadImageResponse;
                    }
                })
                .i(e5.a_2.a())
                .o(new ApiSubscriber<CompressedUploadImageResponse>() {
                    @Override
                    protected void onStarted() {
                        super.onStarted();
                        showProgress(true, getString(R.string.message_uploading));
                    }

                    @Override
                    public void onResult(CompressedUploadImageResponse compressedUploadImageResponse) {
                        // The upload goes ahead only when the first call was not an error and
                        // returned data. Every failing branch hides the progress started in
                        // onStarted and shows the generic error.
                        if (!compressedUploadImageResponse.getUploadResponse().isError() && compressedUploadImageResponse.getUploadResponse().isDataAvailable()) {
                            if (compressedUploadImageResponse.getRequestBody() != null) {
                                // The bytes are sent to the upload URL from the first response,
                                // together with the "image/<ext>" string built above.
                                UserVerificationActivity.this.disposables.c(PlaceApiClient.getService().uploadBinaryFile(compressedUploadImageResponse.getUploadResponse().getUploadUrl(), extension, compressedUploadImageResponse.getRequestBody()).n(w5.a_2.b())
                                        .i(e5.a_2.a())
                                        .o(new ApiSubscriber<Response>() {
                                            @Override
                                            protected void onStarted() {

                                                super.onStarted();

                                            }

                                            @Override
                                            public void onResult(Response response) {
                                                // Only a successful HTTP status leads to the verify
                                                // call. That call sends docSide, the member id in
                                                // several positions, the stored token (or an empty
                                                // string when the member id is empty), the user
                                                // type, "Android", the app version, the package name
                                                // and verifyCode.
                                                if (response.isSuccessful()) {
                                                    UserVerificationActivity.this.disposables.c(UserVerificationActivity.this.apiService.verifyCod(docSide, generalFunc.getMemberId(), generalFunc.getMemberId(),
                                                            generalFunc.getMemberId().equals("") ? "" : generalFunc.retrieveValue(AddressRequests.TOKEN_KEY), AppConstants.USER_TYPE,
                                                            generalFunc.getMemberId(), "Android", AddressRequests.getAppVersion(),
                                                            getPackageName(), verifyCode).n(w5.a_2.b())
                                                            .i(e5.a_2.a()).o(new ApiSubscriber<String>() {
                                                                @Override
                                                                protected void onStarted() {
                                                                    super.onStarted();

                                                                }

                                                                @Override
                                                                public void onResult(String response) {
                                                                    // The uploading progress shown at the start of the
                                                                    // chain stays visible through the binary upload and
                                                                    // is hidden here or in an error handler.
                                                                    showProgress(false, null);
                                                                    // The message defaults to the front text. docSide is
                                                                    // read again now, so the slot refreshed is the side
                                                                    // current when this response arrives. The new image
                                                                    // comes from the response's imageUrl.
                                                                    String message = getString(R.string.message_id_photo_front);
                                                                    if("front".equalsIgnoreCase(docSide)) {
                                                                        message = getString(R.string.message_id_photo_front);
                                                                        showFrontImage(GeneralFunctions.getJsonValue("imageUrl", response));
                                                                    }
                                                                    else if("back".equalsIgnoreCase(docSide)) {
                                                                        message = getString(R.string.message_id_photo_back);
                                                                        showBackImage(GeneralFunctions.getJsonValue("imageUrl", response));
                                                                    }
                                                                    else if("selfie".equalsIgnoreCase(docSide)) {
                                                                        message = getString(R.string.message_id_photo_selfie);
                                                                        showSelfieImage(GeneralFunctions.getJsonValue("imageUrl", response));
                                                                    }
                                                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                                                    // Hands a new ImageVerifyUploadedEvent to m7.c_2.c()
                                                                    // once the slot and toast are updated.
                                                                    m7.c_2.c().m(new ImageVerifyUploadedEvent());
                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    e.printStackTrace();
                                                                    showProgress(false, null);
                                                                    generalFunc.showError();

                                                                }

                                                                @Override
                                                                public void onComplete() {

                                                                }
                                                            }));
                                                } else {
                                                    showProgress(false, "");
                                                    generalFunc.showError();
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                e.printStackTrace();
                                                showProgress(false, null);
                                                generalFunc.showError();
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        }));
                            } else {
                                showProgress(false, "");
                                generalFunc.showError();
                            }
                        } else {
                            showProgress(false, "");
                            generalFunc.showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        e.printStackTrace();
                        showProgress(false, null);
                        generalFunc.showError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Handles request code 100, the capture started by openCamera, and request code 2. The two
     * checks are independent, and each uploads only when resolution and
     * generalFunc.hasRequiredPermissions both pass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            boolean galleryFilterStats = generalFunc.hasRequiredPermissions();
            if (resultCode == RESULT_OK) {
                // Without a non-empty IMAGE_PATH extra, the previous imagePath is used, including
                // one restored from saved state.
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("IMAGE_PATH"))) {
                    imagePath = data.getStringExtra("IMAGE_PATH");
                }
                if (AddressRequests.isValidImageResolution(imagePath) && galleryFilterStats) {
                    uploadVerifyImage(imagePath);
                } else {
                    generalFunc.showGeneralMessage("", generalFunc.retrieveLangLabel(getString(R.string.message_min_image_res), "LBL_MIN_RES_IMAGE"));
                }
            } else if (resultCode != RESULT_CANCELED) {
                generalFunc.showMessage(generalFunc.getCurrentView(this), generalFunc.retrieveLangLabel("", "LBL_FAILED_CAPTURE_IMAGE_TXT"));
            }
        }

        // upload image
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                boolean galleryFilterStats = generalFunc.hasRequiredPermissions();
                // This branch expects a non-null intent carrying the picked URI, because getData
                // is called on data without a check.
                Uri imageUri = data.getData();
                String path = UriPathResolver.getPath(getApplicationContext(), imageUri);
                if (AddressRequests.isValidImageResolution(path) && galleryFilterStats) {
                    uploadVerifyImage(path);

                } else {
                    generalFunc.showGeneralMessage("", generalFunc.retrieveLangLabel(getString(R.string.message_min_image_res), "LBL_MIN_RES_IMAGE"));
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the capture path and side. If "side" was not saved, the current docSide is
        // kept.
        imagePath = savedInstanceState.getString("file_uri");
        docSide = savedInstanceState.getString("side", docSide);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both values are saved so that a result arriving after recreation still has a fallback
        // path and uploads for the right side.
        savedInstanceState.putString("file_uri", imagePath);
        savedInstanceState.putString("side", docSide);
    }

}
