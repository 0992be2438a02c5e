/*
 * Holds the callback type through which a found Location is delivered.
 */
package ua.valtevex.liquimolyapp;

import android.location.Location;

public class MyLocation {

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
