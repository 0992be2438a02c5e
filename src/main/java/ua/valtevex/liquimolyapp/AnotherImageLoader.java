/*
 * Gives one shared instance of this ImageLoader subclass, created on first request. It uses
 * double-checked locking on the parent ImageLoader class object, and the volatile field lets other
 * threads see the finished instance.
 */
package ua.valtevex.liquimolyapp;

public class AnotherImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {
    private static volatile AnotherImageLoader instance = null;

    public static AnotherImageLoader getInstance() {
        if (instance == null) {
            synchronized (com.nostra13.universalimageloader.core.ImageLoader.class) {
                if (instance == null) {
                    instance = new AnotherImageLoader();
                }
            }
        }
        return instance;
    }
}
