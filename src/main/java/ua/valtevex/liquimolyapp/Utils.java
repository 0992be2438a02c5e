/*
 * Static helpers for screen sizes, and for setting up the shared image loader with a placeholder
 * and chosen disk caching.
 */
package ua.valtevex.liquimolyapp;

import android.content.Context;
import android.util.TypedValue;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Utils {

    /**
     * Scales by the display density and truncates: 15 dips at density 1.5 give 22.5, returned as
     * 22.
     */
    public static int getPixelFromDips(int dips, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Uses the noimage drawable as the placeholder.
     */
    public static void initializeImageLoader(Context context, boolean cacheOnDisk) {
        initializeImageLoader(context, cacheOnDisk, R.drawable.noimage);
    }

    /**
     * Sets up the UIL singleton; emptyImage is shown for an empty or failed link, -1 for none.
     */
    public static void initializeImageLoader(Context context, boolean cacheOnDisk, int emptyImage) {
        // Memory caching is always on; only disk caching follows the flag.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(cacheOnDisk);
        if (emptyImage != -1) {
            options.showImageForEmptyUri(emptyImage).showImageOnFail(emptyImage);
        }
        // Configures the global singleton, so a screen that wants different options destroys it
        // before calling this, as ProductActivity does.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                new ImageLoaderConfiguration.Builder(context)
                        .defaultDisplayImageOptions(options.build())
                        .build());
    }
}
