// Stand-in for Google Play services' Polyline: owns the line of text the stand-in map shows for it.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

public final class Polyline {
    private final View line;

    public Polyline(View line) {
        this.line = line;
    }

    public void remove() {
        if (line.getParent() instanceof ViewGroup) {
            ((ViewGroup) line.getParent()).removeView(line);
        }
    }
}
