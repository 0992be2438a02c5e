// Stand-in for Google Play services' GoogleMap: no map is drawn; markers and polylines are shown as lines of text.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final ScrollView view;
    private final LinearLayout lines;
    private final UiSettings uiSettings = new UiSettings();
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loaded;
    private boolean myLocationEnabled;
    private LatLng cameraTarget;
    private float cameraZoom;

    GoogleMap(Context context) {
        lines = new LinearLayout(context);
        lines.setOrientation(LinearLayout.VERTICAL);
        view = new ScrollView(context);
        view.addView(lines);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                loaded = true;
                if (mapLoadedCallback != null) {
                    mapLoadedCallback.onMapLoaded();
                }
            }
        });
    }

    View getView() {
        return view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            view.post(callback::onMapLoaded);
        }
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps to the new position at once, whereas the library animates the move.
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        // Each marker becomes a text line of its title, and clicking the line fires the
        // info-window listener, whereas the library draws a pin and fires this only from a shown
        // info window.
        TextView line = newLine(options.getTitle() != null ? options.getTitle() : "");
        final Marker marker = new Marker(line);
        line.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        // Only the point count is shown, whereas the library draws the line.
        return new Polyline(newLine("Маршрут: " + options.getPoints().size() + " точек"));
    }

    public void clear() {
        lines.removeAllViews();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    private TextView newLine(String text) {
        TextView line = new TextView(lines.getContext());
        line.setText(text);
        int pad = (int) (8 * lines.getResources().getDisplayMetrics().density);
        line.setPadding(pad, pad, pad, pad);
        lines.addView(line);
        return line;
    }
}
