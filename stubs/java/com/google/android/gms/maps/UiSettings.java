// Stand-in for Google Play services' UiSettings: only remembers the gestures flag, as the stand-in map has no gestures.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean allGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
