package com.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Prepares camera captures: createCameraIntent() makes a new image file in the app's picture folder
 * and returns the camera intent that writes the photo into it; getImagePath() is that file's path,
 * where the photo can be read once the camera returns RESULT_OK.
 *
 * The file is handed to the camera app through the FileProvider with the authority
 * "&lt;package&gt;.fileprovider" (paths: external-files-path and files-path "Pictures").
 */
public class ImageCaptureHelper {

    private final Context context;
    private String imagePath;

    public ImageCaptureHelper(Context context) {
        this.context = context;
    }

    public Intent createCameraIntent() throws IOException {
        File imageFile = createImageFile();
        imagePath = imageFile.getAbsolutePath();
        Uri outputUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** The file of the last camera intent; null before createCameraIntent(). */
    public String getImagePath() {
        return imagePath;
    }

    private File createImageFile() throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("IMG_" + timestamp + "_", ".jpg", dir);
    }
}
