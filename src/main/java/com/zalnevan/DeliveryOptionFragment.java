/*
 * Full-screen dialog that shows a note field, two photo slots and a control to add a photo.
 * Tapping the control checks the camera permission and then opens a bottom-sheet chooser, whose
 * camera and gallery icons close it and start a camera or image-picker activity for a result.
 * Views are bound by ButterKnife in onCreateView, and cameraHelper is created there too, so the
 * camera path depends on onCreateView having run. Results return with request code 100 for the
 * camera and 2 for the gallery.
 */
package com.zalnevan;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camera.ImageCaptureHelper;
import com.common.AppUtils;
import com.torrovik.user.R;
import com.ui.CreateRoundedView;
import com.ui.SelectableRoundedImageView;
import com.ui.editBox.MaterialEditText;

import de.hdodenhof.circleimageview.CircleImageView;

public class DeliveryOptionFragment extends BaseDialogFragment {

    /**
     * Static, not final, so it can be reassigned.
     */
    public static String TAG = "DeliveryOptionFragment";

    @BindView(R.id.edtNote)
    MaterialEditText edtNote;
    @BindView(R.id.addedPhotoFrame1)
    FrameLayout addedPhotoFrame1;
    @BindView(R.id.addedPhoto1)
    ImageView addedPhoto1;
    @BindView(R.id.removeAddedPhoto1)
    CircleImageView removeAddedPhoto1;
    @BindView(R.id.addedPhotoFrame2)
    FrameLayout addedPhotoFrame2;
    @BindView(R.id.addedPhoto2)
    ImageView addedPhoto2;
    @BindView(R.id.removeAddedPhoto2)
    CircleImageView removeAddedPhoto2;
    @BindView(R.id.selectPhoto)
    LinearLayout selectPhoto;
    @BindView(R.id.btnDone)
    AppCompatButton btnDone;

    /**
     * Builds the camera intent in openCamera; it is set in onCreateView.
     */
    private ImageCaptureHelper cameraHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The full-screen style is applied here because dialog styles take effect only when set
        // before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_delivery_option, container, false);
        // Fills every @BindView field from the inflated layout; they must not be used before this
        // line.
        ButterKnife.bind(this, rootView);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_close_white_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeliveryOptionFragment.this.dismiss();
            }
        });
        toolbar.setTitle(R.string.title_option);

        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery option is also reached only through this check, because the chooser
                // offering both sources is shown only when camera permission is granted.
                if (generalFunc.hasCameraPermission()) {
                    showImageSourceDialog();
                } else {
                    Toast.makeText(getContext(), getString(R.string.message_error_camera_permission), Toast.LENGTH_LONG).show();
                }
            }
        });

        cameraHelper = new ImageCaptureHelper(getContext());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is shown embedded rather than as a dialog, so
        // sizing is skipped then.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Forces the window to fill the screen; the style alone does not set the window's
            // layout size.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showImageSourceDialog() {
        // Returns if the fragment is detached, since every step below needs a context.
        if(getContext() == null)
        {
            return;
        }
        final Dialog builder = new Dialog(getContext(), R.style.ImageSourceDialogStyle);

        builder.setContentView(R.layout.design_image_source_select);
        ((TextView) builder.findViewById(R.id.chooseImgHTxt)).setText(generalFunc.getLabel("Choose Category", "LBL_CHOOSE_CATEGORY"));

        SelectableRoundedImageView cameraIconImgView = (SelectableRoundedImageView) builder.findViewById(R.id.cameraIconImgView);
        SelectableRoundedImageView galleryIconImgView = (SelectableRoundedImageView) builder.findViewById(R.id.galleryIconImgView);

        ImageView cancelIconImgView = (ImageView) builder.findViewById(R.id.closeDialogImgView);

        // The close icon cancels the chooser without starting anything.
        cancelIconImgView.setOnClickListener(view -> closeDialog(builder, view));

        // Draws a round background in the dark theme color, with a 25 dp radius and a zero-width
        // border, behind each icon, which is tinted with the text color.
        new CreateRoundedView(ContextCompat.getColor(getContext(), R.color.appThemeColor_Dark_1), AppUtils.dpToPx(getContext(), 25.0F), 0, Color.parseColor("#00000000"),
                cameraIconImgView);
        cameraIconImgView.setColorFilter(ContextCompat.getColor(getContext(), R.color.appThemeColor_TXT_1));

        new CreateRoundedView(ContextCompat.getColor(getContext(), R.color.appThemeColor_Dark_1), AppUtils.dpToPx(getContext(), 25.0F), 0, Color.parseColor("#00000000"),
                galleryIconImgView);
        galleryIconImgView.setColorFilter(ContextCompat.getColor(getContext(), R.color.appThemeColor_TXT_1));

        cameraIconImgView.setOnClickListener(v -> openCamera(builder, v));

        galleryIconImgView.setOnClickListener(v -> openGallery(builder, v));

        // Touching outside the sheet also cancels it.
        builder.setCanceledOnTouchOutside(true);
        Window window = builder.getWindow();
        // Anchors the chooser to the bottom of the screen at full width and content height.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        builder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        builder.show();
    }

    private static void closeDialog(Dialog builder, View view) {
        builder.cancel();
    }

    private void openCamera(Dialog builder, View view) {
        // The chooser is closed before any check, so it does not return if the camera is
        // unavailable.
        builder.cancel();
        // Devices without any camera get a message instead of an intent that no camera app could
        // serve.
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Toast.makeText(getContext(), generalFunc
                    .getLabel(getString(R.string.message_error_camera_not_supported), "LBL_NOT_SUPPORT_CAMERA_TXT"), Toast.LENGTH_LONG).show();
        } else {
            try {
                // Any failure to build or start the camera intent is caught and shown as a toast.
                startActivityForResult(cameraHelper.createCameraIntent(), 100);
            } catch (Exception e) {
                Toast.makeText(getContext(), getString(R.string.message_error_camera_not_open), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openGallery(Dialog builder, View view) {
        builder.cancel();
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

        // The chooser lets the user pick any app that returns an image; request code 2 separates
        // these results from the camera's 100.
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Chọn ảnh"), 2);
    }
}
