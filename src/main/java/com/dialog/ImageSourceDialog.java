/*
 * Builds and shows a bottom-anchored dialog each time run is called, letting the user take a photo
 * or pick an image. Either choice cancels the dialog and stores the helper's image path on the
 * activity. It then starts an activity for result with the camera or gallery request code given to
 * the constructor. The activity's result handling can match the reply by that code and read the
 * stored path.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.AppUtils;
import com.torrovik.user.BaseUploadImageActivity;
import com.torrovik.user.R;
import com.camera.ImageCaptureHelper;
import com.ui.CreateRoundedView;
import com.ui.SelectableRoundedImageView;

public class ImageSourceDialog implements Runnable {
    BaseUploadImageActivity activity;
    ImageCaptureHelper imageHelper;
    /**
     * Both codes start at -1, and the constructor always replaces them.
     */
    int cameraRequestCode = -1;
    int galleryRequestCode = -1;

    public ImageSourceDialog(BaseUploadImageActivity activity, int cameraRequestCode, int galleryRequestCode) {
        this.activity = activity;
        this.imageHelper = new ImageCaptureHelper(activity);
        this.cameraRequestCode = cameraRequestCode;
        this.galleryRequestCode = galleryRequestCode;
    }

    @Override
    public void run() {
        // A new Dialog is created on every run, so nothing from an earlier showing is reused.
        final Dialog dialog = new Dialog(activity, R.style.ImageSourceDialogStyle);
        dialog.setContentView(R.layout.design_image_source_select);
        ((TextView) dialog.findViewById(R.id.chooseImgHTxt)).setText(activity.getGeneralFunc().getLabel("", "LBL_CHOOSE_CATEGORY"));

        final SelectableRoundedImageView cameraIconImgView = (SelectableRoundedImageView) dialog.findViewById(R.id.cameraIconImgView);
        final SelectableRoundedImageView galleryIconImgView = (SelectableRoundedImageView) dialog.findViewById(R.id.galleryIconImgView);
        ((ImageView) dialog.findViewById(R.id.closeDialogImgView)).setOnClickListener(view -> dismissDialog(dialog, view));


        // The camera and gallery icons get the same rounded theme-colored styling and text-color
        // tint, and the last color passed is fully transparent.
        new CreateRoundedView(ContextCompat.getColor(activity, R.color.appThemeColor_Dark_1), AppUtils.dpToPx(activity, 25.0F), 0, Color.parseColor("#00000000"), cameraIconImgView);
        cameraIconImgView.setColorFilter(ContextCompat.getColor(activity, R.color.appThemeColor_TXT_1));


        new CreateRoundedView(ContextCompat.getColor(activity, R.color.appThemeColor_Dark_1), AppUtils.dpToPx(activity, 25.0F), 0, Color.parseColor("#00000000"), galleryIconImgView);
        galleryIconImgView.setColorFilter(ContextCompat.getColor(activity, R.color.appThemeColor_TXT_1));


        cameraIconImgView.setOnClickListener(view -> onCameraClicked(dialog, view));

        galleryIconImgView.setOnClickListener(view -> onGalleryClicked(dialog, view));

        // Tapping outside closes this dialog. The window may be null, so its position and size are
        // set only when it exists, pinning the dialog to the bottom at full width.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        dialog.show();
    }

    private static void dismissDialog(final Dialog dialog, View view) {
        dialog.cancel();
    }

    private void onCameraClicked(Dialog dialog, View view) {
        dialog.cancel();
        // The check accepts any camera, front or back. Without one, a message is shown and nothing
        // is started.
        if (!activity.getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
            activity.getGeneralFunc().showGeneralMessage("", activity.getGeneralFunc().getLabel("", "LBL_NOT_SUPPORT_CAMERA_TXT"));
            return;
        }

        // If createCameraIntent or the launch throws, the failure is printed and no activity is
        // started, and the dialog stays closed.
        try {
            Intent intent = imageHelper.createCameraIntent();

            // The activity keeps the target path to read the result later
            intent.putExtra("IMAGE_PATH", imageHelper.getImagePath());
            activity.setImagePath(imageHelper.getImagePath());

            activity.startActivityForResult(intent, cameraRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGalleryClicked(Dialog dialog, View view) {
        dialog.cancel();

        // The gallery opens through a GET_CONTENT chooser limited to image types with an empty
        // title, and the same helper path is still stored on the activity.
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.putExtra("IMAGE_PATH", imageHelper.getImagePath());
        activity.setImagePath(imageHelper.getImagePath());

        activity.startActivityForResult(Intent.createChooser(galleryIntent, ""), galleryRequestCode);
    }
}
