package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/**
 * Stand-in for ChatKit's ImageLoader (the library is not served by any registry here): how the
 * message list has an avatar loaded into its view. Only the members the app calls.
 */
public interface ImageLoader {

    void loadImage(ImageView imageView, String url, Object payload);
}
