/*
 * An image loader whose constructor initializes it with the library's default configuration for
 * the given context.
 */
package ua.valtevex.liquimolyapp;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

    public ImageLoader(Context context) {
        init(ImageLoaderConfiguration.createDefault(context));
    }
}
