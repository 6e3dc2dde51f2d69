/*
 * Stand-in for ChatKit (com.github.stfalcon:chatkit, not served on Maven): the app supplies the
 * image loading of avatars and image messages.
 */
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url, Object payload);
}
