/*
 * Shows shops from Data on a map: either all of them, or only the one whose list index arrives in
 * the "SHOP" extra, with a driving route drawn to it. onCreate places markers and makes an
 * info-window tap open ShopNewActivity at the shop's list position. It then starts location
 * updates. Each fix goes through onLocationChanged, which stores it in Data and redraws the
 * position marker. For a single shop it also starts a DownloadData task that fetches directions in
 * the background and adds the polyline on the UI thread. Updates stop in onPause and onStop and
 * resume in onResume. With no enabled provider, a dialog sends the user to location settings or
 * closes the screen.
 */
package ua.valtevex.liquimolyapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

import ua.valtevex.activity.ShopNewActivity;
import ua.valtevex.mapData.GMapV2Direction;
import ua.valtevex.shopData.Shop;

public class MapActivity extends TrackedActivity implements LocationListener, GoogleMap.OnMapLoadedCallback {
    private LocationManager locationManager;
    private Marker circle;
    private GoogleMap googleMap;
    /**
     * Maps each shop marker to its shop id so an info-window tap can find the shop; the first
     * makeMarker call creates it.
     */
    private HashMap<Marker,String> markers;

    private GMapV2Direction md;
    private DownloadData data;
    private PolylineOptions rectLine;
    private Polyline polyline;
    /**
     * Index into Data.getShops() taken from the "SHOP" extra, or -1 to show every shop with no
     * route.
     */
    private Integer shopInt;
    private ProgressDialog dialog;
    private AlertDialog alert;
    private Context mContext;
    /**
     * True from a route task's onPreExecute until its onPostExecute; while true, no new route task
     * is started.
     */
    private boolean painting = false;
    /**
     * These flags and firstChange both start true in onCreate and decide, in onLocationChanged,
     * which fixes recenter the camera.
     */
    private boolean firstChange;
    private boolean secondChange;

    public MapActivity() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The home button behaves like back, which cancels any route task and closes the screen.
        switch (id) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_map);

        firstChange = true;
        secondChange = true;

        mContext = this;

        md = new GMapV2Direction();

        // -1 when the extra is missing, which means every shop is shown.
        shopInt = getIntent().getIntExtra("SHOP", -1);

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

        // Without Play services, the error dialog is shown with request code 10 and no map,
        // markers or location updates are set up.
        if (status != ConnectionResult.SUCCESS) {
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            dialog.show();
        } else {
            // Getting reference to the SupportMapFragment of activity_map.xml
            SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

            // Getting GoogleMap object from the fragment
            googleMap = fm.getMap();
            // Enabling MyLocation Layer of Google Map
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
                // With no shop list in Data there is nothing to show, so the activity closes at
                // once.
                if (Data.getShops() == null) {
                    finish();
                    return;
                }

                if (shopInt == -1) {
                    for (Shop mShop : Data.getShops()) {
                        makeMarker(mShop);
                    }
                } else {
                    // shopInt must be a valid index into the shop list here, or get throws.
                    Shop mShop = Data.getShops().get(shopInt);
                    // create marker
                    makeMarker(mShop);
                }

                GoogleMap.OnInfoWindowClickListener marketListener = new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Get shop id from this marker
                        int pos;
                        String id = "";
                        try {
                            id = markers.get(marker);
                        } catch (Exception ignored) {
                        }

                        // Counts shops until one's id matches the marker's id. For example, a
                        // match at the third shop gives 2, and no match in a list of 4 sets pos to
                        // -1 when the count reaches 4. An empty list leaves pos at 0.
                        pos = 0;
                        for (Shop mItem : Data.getShops()) {
                            if (mItem.id.equals(id)) {
                                break;
                            }
                            pos++;
                            if (pos == Data.getShops().size()) {
                                pos = -1;
                                break;
                            }
                        }

                        // Opens the shop screen at the position found (possibly -1), with distance
                        // display turned off.
                        Intent intent = new Intent(getApplicationContext(), ShopNewActivity.class);
                        intent.putExtra("ITEM", pos);
                        intent.putExtra("SHOW_DIST", false);
                        startActivity(intent);
                    }
                };
                googleMap.setOnInfoWindowClickListener(marketListener);

                // Once the map has loaded, onMapLoaded recenters it on the last known location.
                googleMap.setOnMapLoadedCallback(this);

                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                // The provider is null when all providers are off; there is no last location then.
                String provider = locationManager.getBestProvider(criteria, true);
                Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);

                // Centers at zoom 12 on the last known fix, if there is one, before any live
                // update arrives.
                if (location != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(12));
                }

                // With no enabled provider, the settings dialog is shown instead of requesting
                // updates.
                if (provider == null) {
                    buildAlertMessageNoGps();
                } else {
                    // A fix already stored in Data is applied at once, which for a single shop
                    // also starts the route task.
                    location = Data.getLocation();
                    if (location != null) {
                        onLocationChanged(location);
                    }
                    // Asks for updates at most every 20000 ms, with a minimum distance of 0, so
                    // any movement counts.
                    locationManager.requestLocationUpdates(provider, 20000, 0, this);
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Stops location updates while the screen is not visible; onResume requests them again.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Criteria criteria = new Criteria();
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }
        String provider = locationManager.getBestProvider(criteria, true);

        // onResume also runs right after onCreate, so an alert already built there keeps a second
        // dialog from appearing.
        if (provider == null && alert == null) {
            buildAlertMessageNoGps();
        } else if (provider != null && dialog == null) {
            Location location = Data.getLocation();
            if (location != null) {
                onLocationChanged(location);
            }
            // Same registration as in onCreate: the stored fix first, then updates every 20000 ms.
            locationManager.requestLocationUpdates(provider, 20000, 0, this);
        }
        super.onResume();
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called from a thread
     * that has one. The dialog is dismissed after time milliseconds.
     */
    public void timerDelayRemoveDialog(long time, final Dialog d){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                d.dismiss();
            }
        }, time);
    }

    private void buildAlertMessageNoGps() {
        // The dialog cannot be cancelled; both buttons close this screen, and the positive one
        // first opens the location source settings.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Ваш GPS отключен. Что бы продолжить включите GPS.")
                .setCancelable(false)
                .setPositiveButton("Включить", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        finish();
                    }
                })
                .setNegativeButton("Назад", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();

                        finish();
                    }
                });
        // Kept in a field so onResume knows a dialog has already been built.
        alert = builder.create();
        alert.show();
    }

    /**
     * Null name or type_detail counts as empty. For example, type_detail Store with name Oil gives
     * the title Store "Oil", and an empty name gives just Store. lat and lng go through
     * Double.parseDouble, so a null or non-numeric value throws. Nothing is added when googleMap
     * is null.
     */
    private void makeMarker(Shop mShop) {
        if (googleMap != null) {
            String marker_name;
            String shop_name, shop_type;
            if (mShop.name != null) {
                shop_name = mShop.name;
            } else {
                shop_name = "";
            }
            if (mShop.type_detail != null) {
                shop_type = mShop.type_detail;
            } else {
                shop_type = "";
            }
            if (shop_name.equals("")) {
                marker_name = shop_type;
            } else {
                marker_name = shop_type+" \""+shop_name+"\"";
            }
            Marker mark = googleMap.addMarker(new MarkerOptions().position(
                    new LatLng(Double.parseDouble(mShop.lat), Double.parseDouble(mShop.lng))).title(marker_name)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map)));
            if (markers == null) markers = new HashMap<>();
            markers.put(mark, mShop.id);
        }
    }

    @Override
    public void onBackPressed() {
        // cancel(false) does not interrupt a running download, but onPostExecute is then skipped,
        // so no route is drawn after the screen closes.
        if (data != null) data.cancel(false);
        finish();
    }

    @Override
    public void onLocationChanged(Location location) {

        // Stored first so onCreate and onResume can reuse the latest fix through Data.
        Data.setLocation(location);

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        LatLng startTrace = new LatLng(latitude, longitude);

        // Only one position marker exists at a time: the old one is removed before the new one is
        // added.
        if (circle != null) {
            circle.remove();
            circle = null;
        }

        if (googleMap != null) {
            circle = googleMap.addMarker(new MarkerOptions().position(startTrace).icon(BitmapDescriptorFactory.fromResource(R.drawable.my_position)));
            // A route task starts only for a single shop and only when none is in progress. Each
            // later fix that arrives while painting is false starts a new download.
            if (shopInt != -1 && !painting) {
                data = new DownloadData();
                data.execute(startTrace);
            }

            // Trace: on the first fix both flags are true, so the camera moves and secondChange
            // stays true. On the second fix it moves again and secondChange becomes false. From
            // the third fix on, the camera no longer follows.
            if (secondChange || firstChange) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(startTrace));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(12));

                if (secondChange && firstChange) {
                    secondChange = true;
                } else {
                    secondChange = false;
                }
                firstChange = false;
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onMapLoaded() {
        Criteria criteria = new Criteria();
        // Runs after the map loads, by which time onCreate has assigned locationManager.
        String provider = locationManager.getBestProvider(criteria, true);
        Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
        if (location != null && googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(12));
        }
    }

    /**
     * Downloads directions on a background thread; the finished polyline is added in onPostExecute
     * on the UI thread.
     */
    private class DownloadData extends AsyncTask<LatLng, Void, PolylineOptions> {
        @Override
        protected PolylineOptions doInBackground(LatLng ... locations) {
            // data refers to this task, because onLocationChanged assigns it before execute.
            // Cancelling makes onCancelled run instead of onPostExecute.
            if (shopInt >= Data.getShops().size()) {
                data.cancel(false);
                return null;
            }
            LatLng endTrace = new LatLng(Double.parseDouble(Data.getShops().get(shopInt).lat), Double.parseDouble(Data.getShops().get(shopInt).lng));

            // Asks for a driving route from the current fix to the chosen shop's coordinates.
            Document doc = md.getDocument(locations[0], endTrace, "driving");

            ArrayList<LatLng> directionPoint = new ArrayList<>();
            // A NullPointerException from getDirection is swallowed and the empty list is kept, so
            // a polyline with no points is returned.
            try {
                directionPoint = md.getDirection(doc);
            } catch (NullPointerException ignored) {
            }

            // The route is drawn 3 pixels wide in red.
            rectLine = new PolylineOptions().width(3).color(
                    Color.RED);

            for(int i = 0 ; i < directionPoint.size() ; i++)
            {
                rectLine.add(directionPoint.get(i));
            }
            return rectLine;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(PolylineOptions rectLine) {
            if (googleMap != null) {
                if (rectLine != null) {
                    polyline = googleMap.addPolyline(rectLine);
                }
                // Clearing painting lets the next location fix request a fresh route.
                painting = false;
            }
        }

        @Override
        protected void onPreExecute() {
            // Set before any work, so fixes that arrive meanwhile do not start a second task.
            painting = true;
            // The old route is removed before the new one is drawn.
            if (polyline != null) {
                polyline.remove();
            }
            // With no connection the task is cancelled and the activity closes.
            if (!Data.getConnectionDetector(mContext).isConnectingToInternet()) {
                this.cancel(false);
                MapActivity.this.finish();
            }
        }
    }
}
