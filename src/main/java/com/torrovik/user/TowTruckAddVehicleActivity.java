/*
 * Lets the user add a vehicle by choosing make, model and year from pick-lists and typing a color,
 * then sending them to the server. At start it fetches vehicle data: each car-list entry is kept
 * as a JSON string in makeList, and the year array goes into yearList. Picking a make stores its
 * id and list position in makeId and selectedMakeIndex and clears the model. The model list is
 * then read from that same makeList entry. Submitting sends the member id, both ids and the year
 * and color text; on success it starts ActivityLauncher and goes back. A camera icon opens a
 * dialog that offers the camera or the gallery.
 */
package com.torrovik.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.common.AppConstants;
import com.common.AppUtils;
import com.zenvitor.files.ActivityLauncher;
import com.zenvitor.files.ConsumeTouchListener;
import com.zenvitor.files.GeneralFunctions;
import com.model.response.PagingResponse;
import com.ui.CreateRoundedView;
import com.ui.MaterialRippleLayout;
import com.ui.SelectableRoundedImageView;
import com.ui.editBox.MaterialEditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TowTruckAddVehicleActivity extends BaseActivity {

    TextView titleText;

    ImageView backImage;
    GeneralFunctions generalFunctions;
    Button submitButton;
    ImageView cameraImage;

    MaterialEditText makeBox;
    MaterialEditText modelBox;
    MaterialEditText yearBox;
    MaterialEditText colorBox;
    /**
     * makeDialog is built once and reused, modelDialog is rebuilt on every click, and yearDialog
     * is only shown when already set.
     */
    AlertDialog makeDialog, modelDialog, yearDialog;

    String tempText = "";
    /**
     * Each entry is one car-list JSON object kept as a string; its position matches the item
     * position in the make dialog and the value of selectedMakeIndex.
     */
    ArrayList<String> makeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tow_truck_add_vehicle);

        generalFunctions = new GeneralFunctions(getActivityContext());
        titleText = (TextView) findViewById(R.id.titleTxt);
        backImage = (ImageView) findViewById(R.id.backImgView);
        cameraImage = (ImageView) findViewById(R.id.camImgVIew);
        // The layout wraps the button in a ripple layout, so the clickable button is taken from
        // it.
        submitButton = (Button) ((MaterialRippleLayout) findViewById(R.id.btn_type2)).getChildView();
        makeBox = (MaterialEditText) findViewById(R.id.makeSelectBox);
        modelBox = (MaterialEditText) findViewById(R.id.modelSelectBox);
        yearBox = (MaterialEditText) findViewById(R.id.yearSelectBox);
        colorBox = (MaterialEditText) findViewById(R.id.colorEditBox);

        // A generated id cannot be a switch case, so ControlClickHandler matches this button in
        // its default branch by comparing ids.
        submitButton.setId(AppUtils.newViewId());
        submitButton.setText(generalFunctions.getLabel("", "LBL_BTN_SUBMIT_TXT"));


        /*Control Click Listeners*/
        cameraImage.setOnClickListener(new ControlClickHandler());
        backImage.setOnClickListener(new ControlClickHandler());
        submitButton.setOnClickListener(new ControlClickHandler());

        // setupLabels, called below, replaces this with the LBL_ADD_VEHICLE_TXT label.
        titleText.setText(generalFunctions.getLabel("Add Vehicle", "LBL_ADD_VEHICLE"));

        // Listeners and labels are set before the request starts, so the fields are ready when the
        // data arrives.
        setupFieldListeners();
        setupLabels();
        loadUserVehicles();
    }

    /**
     * The request runs on the IO scheduler, is parsed into a PagingResponse on the computation
     * scheduler, and is handled on the main thread; the subscription is added to disposables.
     */
    private void loadUserVehicles() {

        disposables.add(apiService.getUserVehicleDetails()
                        .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                        .map(new Function<String, PagingResponse>() {
                            @Override
                            public PagingResponse apply(String responseString) {
                                PagingResponse pagingResponse = new PagingResponse();
                                if (responseString != null && !responseString.equals("")) {
                                    // Clearing first keeps a repeated load from adding every make
                                    // a second time.
                                    makeList.clear();

                                    boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.RESPONSE_STATUS_KEY, responseString);
                                    pagingResponse.setIsDataAvailable(isDataAvail);

                                    if (isDataAvail) {

                                        JSONObject messageObj = generalFunctions.getJsonObject("message", responseString);
                                        // yearList is read from the message object before its
                                        // length is checked, so it is set even when the object is
                                        // empty.
                                        yearList = generalFunctions.getJsonArray("year", messageObj.toString());
                                        if (messageObj.length() > 0) {

                                            JSONArray carListArr = generalFunctions.getJsonArray("carlist", messageObj.toString());
                                            if (carListArr != null) {
                                                for (int i = 0; i < carListArr.length(); i++) {

                                                    JSONObject jsonObject = generalFunctions.getJsonObject(carListArr, i);

                                                    // The entry is kept as a string; showMakeDialog and
                                                    // showModelDialog parse fields back out of it by
                                                    // key.
                                                    makeList.add(jsonObject.toString());

                                                }
                                            }


                                        }
                                    } else {
                                        // The server message is later passed to getLabel as a
                                        // label key.
                                        pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.RESPONSE_MESSAGE_KEY, responseString));
                                    }


                                } else {
                                    // A null or empty body counts as failed, so handleResponse
                                    // shows the generic error.
                                    pagingResponse.setIsFailed(true);
                                }
                                return pagingResponse;
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                            @Override
                            public void onNext(Object o) {
                                handleResponse((PagingResponse) o);
                            }

                            public void handleResponse(PagingResponse pagingResponse) {
                                // Hides the loading view that onStart showed before the request
                                // began.
                                showLoading(false, null);

                                // A message dialog appears only for a valid response that reports
                                // no data. A failed response shows the generic message.
                                if (!pagingResponse.getIsFailed() && !pagingResponse.getIsDataAvailable()) {

                                    // The message is passed as the label key with an empty
                                    // default.
                                    generalFunctions.showGeneralMessage("", generalFunctions.getLabel("", pagingResponse.getMessage()));

                                } else if (pagingResponse.getIsFailed()) {
                                    generalFunctions.showError();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                showLoading(false, null);
                                generalFunctions.showError();
                            }

                            @Override
                            protected void onStart() {
                                super.onStart();
                                showLoading(true, null);
                            }

                            @Override
                            public void onComplete() {
                            }
                        })
        );

    }

    private void setupLabels() {

        titleText.setText(generalFunctions.getLabel("Add Your Vehicle", "LBL_ADD_VEHICLE_TXT"));
        makeBox.setBothText(generalFunctions.getLabel("Make", "LBL_MAKE_TXT"));
        yearBox.setBothText(generalFunctions.getLabel("Year", "LBL_YEAR_TXT"));
        modelBox.setBothText(generalFunctions.getLabel("Model", "LBL_MODEL_TXT"));
        colorBox.setBothText(generalFunctions.getLabel("Color", "LBL_COLOR_TXT"));

        // Ending each focus animator right away lets the labels show in their final place without
        // animating.
        makeBox.getLabelFocusAnimator().end();
        yearBox.getLabelFocusAnimator().end();
        modelBox.getLabelFocusAnimator().end();
        colorBox.getLabelFocusAnimator().end();


    }


    /**
     * Make, model and year are pick-only fields: editing is turned off, touches go to
     * ConsumeTouchListener, and clicks reach ControlClickHandler, which opens the matching dialog.
     */
    private void setupFieldListeners() {


        AppUtils.disableEditing(makeBox);
        AppUtils.disableEditing(modelBox);
        AppUtils.disableEditing(yearBox);


        makeBox.setOnTouchListener(new ConsumeTouchListener());
        modelBox.setOnTouchListener(new ConsumeTouchListener());
        yearBox.setOnTouchListener(new ConsumeTouchListener());

        makeBox.setOnClickListener(new ControlClickHandler());
        modelBox.setOnClickListener(new ControlClickHandler());
        yearBox.setOnClickListener(new ControlClickHandler());

    }


    /*Generate image URI*/
    public Uri getImageUri(int fileType) {
        // The camera app gets the file through the FileProvider; null when no file could be made.
        File image = getImageFile(fileType);
        // The authority is the package name plus ".fileprovider", and this must match the provider
        // the app declares or getUriForFile throws.
        return image == null ? null : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image);
    }

    /**
     * Only fileType 1 makes a file, named IMG_ plus a yyyyMMdd_HHmmss timestamp plus .jpg; any
     * other type returns null. Two calls in the same second get the same name.
     */
    public File getImageFile(int fileType) {
        // Images go into a Temp folder under the app's Pictures directory, which the FileProvider
        // shares. If the folder can't be created, null is returned.
        File imagesFolder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Temp");
        if (!imagesFolder.exists()) {
            if (!imagesFolder.mkdirs()) {
                return null;
            }
        }

        File image = null;
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timestamp = timeStampFormat.format(new Date());

        if (fileType == 1) {
            image = new File(imagesFolder.getPath() + File.separator + "IMG_" + timestamp + ".jpg");
        }

        return image;
    }

    public void openGallery() {
        Intent in = new Intent();
        in.setType("image/*");
        in.setAction(Intent.ACTION_GET_CONTENT);

        // Request code 2 marks a gallery pick; openCamera uses 100.
        startActivityForResult(Intent.createChooser(in, "Select Picture"), 2);
    }

    public View getRootView() {
        return generalFunctions.getCurrentView(this);
    }

    private boolean hasCameraFeature() {
        // FEATURE_CAMERA reports a camera facing away from the screen.
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = getImageUri(1);
        // With no file to write into, the capture is not started and an error is shown.
        if (imageUri == null) {
            generalFunctions.showError();
            return;
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The write grant lets the camera app save into the FileProvider URI.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(cameraIntent, 100);

    }

    private void submitVehicle() {

        // makeId and modelId stay empty until a make and a model are picked, and are sent as they
        // are; year and color are read from the fields' text.
        disposables.add(apiService.updateUserVehicleDetails(generalFunctions.getMemberId(),
                makeId, modelId, yearBox.getText().toString(), colorBox.getText().toString()
        )
                        .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                        .map(new Function<String, PagingResponse>() {
                            @Override
                            public PagingResponse apply(String responseString) {
                                PagingResponse pagingResponse = new PagingResponse();
                                if (responseString != null && !responseString.equals("")) {
                                    boolean isDataAvail = GeneralFunctions.checkDataAvail(AppConstants.RESPONSE_STATUS_KEY, responseString);
                                    pagingResponse.setIsDataAvailable(isDataAvail);

                                    if (!isDataAvail) {
                                        pagingResponse.setMessage(GeneralFunctions.getJsonValue(AppConstants.RESPONSE_MESSAGE_KEY, responseString));
                                    }


                                } else {
                                    pagingResponse.setIsFailed(true);
                                }
                                return pagingResponse;
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                            @Override
                            public void onNext(Object o) {
                                handleResponse((PagingResponse) o);
                            }

                            public void handleResponse(PagingResponse pagingResponse) {
                                showLoading(false, null);

                                // Not failed and no data shows the server message; not failed with
                                // data counts as success; failed shows the generic error.
                                if (!pagingResponse.getIsFailed()) {
                                    if (!pagingResponse.getIsDataAvailable()) {

                                        generalFunctions.showGeneralMessage("", generalFunctions.getLabel("", pagingResponse.getMessage()));
                                    } else {
                                        new ActivityLauncher(getActivityContext()).start();
                                        // Clicking the back image sends the click through
                                        // ControlClickHandler, which closes this screen after the
                                        // launcher has started.
                                        backImage.performClick();


                                    }


                                } else {
                                    generalFunctions.showError();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                showLoading(false, null);
                                generalFunctions.showError();
                            }

                            @Override
                            protected void onStart() {
                                super.onStart();
                                showLoading(true, null);
                            }

                            @Override
                            public void onComplete() {
                            }
                        })
        );

    }

    /**
     * Back and camera are matched by resource id; the submit button and the three pick fields are
     * matched in the default branch by comparing view ids.
     */
    public class ControlClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.backImgView:
                    // Calls the superclass back handling directly, skipping any override of
                    // onBackPressed in this class.
                    TowTruckAddVehicleActivity.super.onBackPressed();
                    break;
                case R.id.camImgVIew:

                    // The image source dialog opens only when camera permission is already held;
                    // otherwise only a message is shown.
                    if (generalFunctions.hasCameraPermission()) {
                        new ImageSourceDialog().run();
                    } else {
                        generalFunctions.showGeneralMessage("",
                                "Allow this app to use camera.");
                    }
                    break;


                default:
                    if (view.getId() == submitButton.getId()) {
                        submitVehicle();

                    } else if (view.getId() == makeBox.getId()) {
                        // The make dialog is built on the first click; later clicks show that same
                        // dialog with the item list from when it was built.
                        if (makeDialog == null) {
                            showMakeDialog();

                        } else {
                            makeDialog.show();
                        }

                    } else if (view.getId() == modelBox.getId()) {

                        // Rebuilt each time because its items depend on the make picked last.
                        showModelDialog();

                    } else if (view.getId() == yearBox.getId()) {
                        if (yearDialog!=null){
                            yearDialog.show();
                        }

                    }
                    break;


            }


        }
    }

    /**
     * Empty until picked; picking a make sets modelId back to empty.
     */
    String makeId = "", modelId = "";
    /**
     * Filled from the response's "year" array.
     */
    JSONArray yearList;


    /**
     * Item i of the dialog is the vMake of makeList entry i, so the tapped index maps straight
     * back to its entry. For example, tapping item 2 reads makeList.get(2) and sets makeId from
     * its iMakeId and selectedMakeIndex to 2.
     */
    private void showMakeDialog() {
        ArrayList<CharSequence> makeNames = new ArrayList<>();

        for (int i = 0; i < this.makeList.size(); i++) {

            makeNames.add(GeneralFunctions.getJsonValue("vMake", this.makeList.get(i)));

        }

        CharSequence[] mainMakeNames = makeNames.toArray(new CharSequence[0]);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivityContext());
        alertDialogBuilder.setTitle(generalFunctions.getLabel("Select Make", "LBL_SELECT_MAKE"));
        alertDialogBuilder.setItems(mainMakeNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {

                if (makeDialog != null) {
                    makeDialog.dismiss();
                }
                makeBox.setText(GeneralFunctions.getJsonValue("vMake", makeList.get(whichButton)));
                makeId = GeneralFunctions.getJsonValue("iMakeId", makeList.get(whichButton));
                selectedMakeIndex = whichButton;
                // A model picked earlier belongs to the old make, so both the id and the shown
                // text are cleared.
                modelId = "";
                modelBox.setText(modelId);

            }
        });
        makeDialog = alertDialogBuilder.create();
        if (generalFunctions.shouldAdjustDialog()) {
            generalFunctions.adjustDialog(makeDialog);
        }
        makeDialog.show();

    }

    private void showModelDialog() {
        ArrayList<CharSequence> modelNames = new ArrayList<>();

        // Before any make is picked, selectedMakeIndex is 0, so the first entry's models are
        // listed.
        JSONArray modelArray = generalFunctions.getJsonArray("vModellist", makeList.get(selectedMakeIndex));

        // If the entry has no vModellist, no dialog is shown.
        if (modelArray != null) {

            for (int i = 0; i < modelArray.length(); i++) {

                modelNames.add(GeneralFunctions.getJsonValue("vTitle", generalFunctions.getJsonObject(modelArray, i).toString()));

            }

            CharSequence[] mainModelNames = modelNames.toArray(new CharSequence[0]);

            AlertDialog.Builder modelDialogBuilder = new AlertDialog.Builder(getActivityContext());
            modelDialogBuilder.setTitle(generalFunctions.getLabel("Select Models", "LBL_SELECT_MODEL"));
            modelDialogBuilder.setItems(mainModelNames, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int whichButton) {
                    if (makeDialog != null) {
                        makeDialog.dismiss();
                    }
                    // The array is read again at click time, and the tapped position picks the
                    // model object whose vTitle and iModelId are used.
                    JSONArray modelArray = generalFunctions.getJsonArray("vModellist", makeList.get(selectedMakeIndex));
                    JSONObject modelObject = generalFunctions.getJsonObject(modelArray, whichButton);
                    modelBox.setText(GeneralFunctions.getJsonValue("vTitle", modelObject.toString()));
                    modelId = GeneralFunctions.getJsonValue("iModelId", modelObject.toString());

                }
            });
            modelDialog = modelDialogBuilder.create();
            if (generalFunctions.shouldAdjustDialog()) {
                generalFunctions.adjustDialog(modelDialog);
            }
            modelDialog.show();


        }

    }

    public Context getActivityContext() {
        return this;
    }


    /**
     * Builds and shows a dialog with camera and gallery icons; each icon closes the dialog before
     * starting its action.
     */
    class ImageSourceDialog implements Runnable {
        @Override
        public void run() {
            final Dialog dialog = new Dialog(getActivityContext(), R.style.ImageSourceDialogStyle);


            dialog.setContentView(R.layout.design_image_source_select);

            TextView titleHTxt = (TextView) dialog.findViewById(R.id.chooseImgHTxt);
            titleHTxt.setText(generalFunctions.getLabel("Choose Category", "LBL_CHOOSE_CATEGORY"));

            SelectableRoundedImageView cameraIconImgView = (SelectableRoundedImageView) dialog.findViewById(R.id.cameraIconImgView);
            SelectableRoundedImageView galleryIconImgView = (SelectableRoundedImageView) dialog.findViewById(R.id.galleryIconImgView);

            ImageView closeImgView = (ImageView) dialog.findViewById(R.id.closeDialogImgView);


            closeImgView.setOnClickListener(view -> closeDialog(dialog, view));

            // Both icons get the same rounded dark theme background with a 25 dp radius converted
            // to pixels, and the theme text color as a tint.
            new CreateRoundedView(androidx.core.content.ContextCompat.getColor(TowTruckAddVehicleActivity.this, R.color.appThemeColor_Dark_1),
                    AppUtils.dpToPx(getActivityContext(), 25.0F),
                    0, Color.parseColor("#00000000"), cameraIconImgView);
            cameraIconImgView.setColorFilter(androidx.core.content.ContextCompat.getColor(TowTruckAddVehicleActivity.this, R.color.appThemeColor_TXT_1));

            new CreateRoundedView(androidx.core.content.ContextCompat.getColor(TowTruckAddVehicleActivity.this, R.color.appThemeColor_Dark_1),
                    AppUtils.dpToPx(getActivityContext(), 25.0F),
                    0, Color.parseColor("#00000000"), galleryIconImgView);
            galleryIconImgView.setColorFilter(androidx.core.content.ContextCompat.getColor(TowTruckAddVehicleActivity.this, R.color.appThemeColor_TXT_1));


            cameraIconImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is cancelled before the camera check, so it closes even when only
                    // a message follows.
                    dialog.cancel();
                    if (hasCameraFeature()) {
                        openCamera();

                    } else {
                        generalFunctions.showGeneralMessage("", generalFunctions.getLabel("", "LBL_NOT_SUPPORT_CAMERA_TXT"));

                    }


                }
            });

            galleryIconImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    openGallery();
                }
            });


            // Tapping outside also cancels the dialog.
            dialog.setCanceledOnTouchOutside(true);

            Window window = dialog.getWindow();
            // The dialog sits at the bottom of the screen, as wide as the screen and as tall as
            // its content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.show();


        }

        private void closeDialog(Dialog dialog, View view) {
            dialog.cancel();
        }
    }

    /**
     * Index into makeList of the make picked last; it starts at 0 and is set by the make dialog.
     */
    int selectedMakeIndex = 0;


}
