package com.torrovik.user;

/**
 * Base of the screens that take a picture with the camera or pick one from the gallery
 * (com.dialog.ImageSourceDialog): the dialog hands over the path of the file the image will be
 * written to before it starts the camera or gallery for a result.
 */
public abstract class BaseUploadImageActivity extends BaseActivity {

    /**
     * The path of the image file of the pending camera or gallery request.
     */
    public abstract void setImagePath(String imagePath);
}
