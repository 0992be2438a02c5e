/*
 * Lists shops either for a category and region passed in the Intent or, when no region is given,
 * by distance from the device's current location. In location mode, onCreate checks the GPS and
 * network providers and then either shows an alert or shows a progress dialog and requests
 * updates. The first fix in onLocationChanged starts a DownloadData task, and a 21-second timer
 * shows a failure alert if no fix has closed that dialog by then. Each DownloadData task fetches
 * one JSON page in the background, where parse() fills pageShops, then onPostExecute appends the
 * page to pItems and showInterface builds or refreshes the list. Scrolling to the end bumps page
 * and starts the next task, with page, loadingMore, allItemsLoaded and pItems shared across these
 * steps.
 */
package ua.valtevex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.valtevex.adapters.ShopListAdapter;
import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.JSONParser;
import ua.valtevex.liquimolyapp.MapActivity;
import ua.valtevex.liquimolyapp.MyLocation;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.TrackedActivity;
import ua.valtevex.shopData.Shop;

public class ShopsNearestActivity extends TrackedActivity implements LocationListener {

	Context mContext;
	JSONParser jParser;
	JSONObject json;
	ListView listView;
	DownloadData data;

	LocationManager locationManager;
	String provider;
	private double latitude;
	private double longitude;
	/**
	 * Search radius read from the "settings" preferences (default 20) and sent as the radius query
	 * parameter.
	 */
	int radius;

	/**
	 * Every page loaded so far, in order. The adapter is built on this same list, so appending to
	 * it and calling notifyDataSetChanged is enough to show new rows.
	 */
	ArrayList<Shop> pItems;
	/** The page that parse() reads in the background; onPostExecute appends it to pItems. */
	ArrayList<Shop> pageShops;
	ShopListAdapter listAdapter;
	ProgressDialog dialog;
	/**
	 * One-based page number sent to the server. onScroll increments it before starting the task
	 * for the next page.
	 */
	int page = 1;
	/**
	 * Page size from preferences (default 20). It is used as the count query parameter and also to
	 * detect the last page, since a page with fewer rows than this ends paging.
	 */
	int count;
	int sfera;
	int region;
	int size = 0;
	boolean allItemsLoaded = false, loadingMore = false;
	MyLocation.LocationResult locationResult;
	/**
	 * The value -1 marks "not yet set". The first download copies the current fix into these, so
	 * every later page of the same listing is asked for around that same centre even if new fixes
	 * arrive.
	 */
	double latPrev = -1, lonPrev = -1;
	boolean loading = false;
	boolean network_enabled = false;
	boolean gps_enabled = false;
	AlertDialog alert;
	/**
	 * Makes sure only the first location fix starts a download. Later fixes only update Data and
	 * the coordinates.
	 */
	boolean firstStart;

	MyLocation myLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		firstStart = true;
		setContentView(R.layout.activity_nearest_shops);
		mContext = this;
		SharedPreferences preferences = getSharedPreferences("settings",MODE_PRIVATE);
		count = preferences.getInt("shops_count", 20);
		pItems = new ArrayList<Shop>(count);
		radius = preferences.getInt("radius", 20);
		listView = (ListView) findViewById(R.id.nearest_shops_list);
		sfera = getIntent().getIntExtra("CATEGORY", -1);
		setTitleByType(sfera);
		region = getIntent().getIntExtra("REGION", -1);

		jParser = new JSONParser();
		Button mapBtn = (Button) findViewById(R.id.show_map);
		// A REGION extra selects region mode: there is no map button and no location lookup, and
		// the first page is requested at once.
		if (region != -1) {
			mapBtn.setVisibility(View.GONE);
			data = new DownloadData();
			data.execute();
		} else {
			mapBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Location updates are stopped before the map opens, so this screen no longer
					// receives fixes while it is in the background.
					locationManager.removeUpdates((LocationListener) mContext);
					Intent intent = new Intent();
					intent.setClass(getBaseContext(), MapActivity.class);
					startActivity(intent);
				}
			});
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			provider = locationManager.getBestProvider(criteria, true);
			try {
				gps_enabled = locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception e) {
				gps_enabled = false;
			}

			try {
				network_enabled = locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} catch (Exception e) {
				network_enabled = false;
			}
			if (!network_enabled && !gps_enabled) {
				buildAlertMessageNoGps();
			} else {
				buildDialog();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		int id = item.getItemId();
		switch (id) {
		case (android.R.id.home):
			onBackPressed();
			break;
		default:
			returnVal = super.onOptionsItemSelected(item);
			break;
		}
		return returnVal;
	}

	@Override
	protected void onPause() {
		if (alert != null) {
			alert.dismiss();
			alert = null;
		}
		super.onPause();
	}

	private void setTitleByType(int sfera) {
		switch (sfera) {
		case 12:
			getSupportActionBar().setTitle("Интернет магазины");
			break;
		case 10:
			getSupportActionBar().setTitle("Розничные магазины");
			break;
		case 13:
			getSupportActionBar().setTitle("Диллеры");
			break;
		case 11:
			getSupportActionBar().setTitle("Сервисы");
			break;
		}
	}

	@Override
	protected void onResume() {
		// The location checks run again only while no shops are stored in Data and no category was
		// passed. This covers returning from the location settings screen.
		if (Data.getShops() == null) {
			if (sfera == -1) {
				Criteria criteria = new Criteria();
				provider = locationManager.getBestProvider(criteria, true);
				try {
					gps_enabled = locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} catch (Exception e) {
					gps_enabled = false;
				}
				try {
					network_enabled = locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				} catch (Exception e) {
					network_enabled = false;
				}
				if ((!network_enabled && !gps_enabled) || pItems != null
						|| dialog != null) {
				} else {
					buildDialog();
				}
				// The alert == null check prevents stacking alerts. onPause clears alert, so after
				// coming back from settings with location still off, the alert is shown again.
				if (!network_enabled && !gps_enabled && alert == null) {
					buildAlertMessageNoGps();
				}
			}
		}
		super.onResume();
	}

	/**
	 * After time milliseconds, d is still showing only if no download has started, because
	 * onPreExecute dismisses it. In that case the failure alert is shown and updates are stopped.
	 */
	public void timerDelayRemoveDialog(long time, final Dialog d) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (d != null && d.isShowing()) {
					d.dismiss();
					buildAlertMessageSlowGPS();
					locationManager.removeUpdates((LocationListener) mContext);
				}
			}
		}, time);
	}

	private void buildDialog() {
		dialog = new ProgressDialog(mContext);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setMessage("Получение координат...");
		dialog.show();
		// 21000 ms is just over the 20000 ms minimum update interval requested below.
		timerDelayRemoveDialog(21000, dialog);
		// Both providers are registered when both are enabled, and provider ends up naming GPS.
		// The minimum distance is 0, so any fix counts.
		if (network_enabled) {
			provider = LocationManager.NETWORK_PROVIDER;
			locationManager.requestLocationUpdates(provider, 20000, 0, this);
		}
		if (gps_enabled) {
			provider = LocationManager.GPS_PROVIDER;
			locationManager.requestLocationUpdates(provider, 20000, 0, this);
		}
	}

	private void buildAlertMessageSlowGPS() {
		// A download still in flight is cancelled so that its result cannot arrive after the
		// failure alert.
		if (loading && data != null) {
			data.cancel(false);
			data = null;
			loading = false;
		}
		dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(
				"Местоположение определить не удалось, поэтому поиск относительно Вашего местоположения невозможен. Пожалуйста, попробуйте позже.")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
								finish();
							}
						});
		alert = builder.create();
		alert.show();
	}

	private void buildAlertMessageNoGps() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Функция определения местоположения на Вашем телефоне выключена. Пожалуйста, включите ее в настройках Вашего телефона.")
				.setCancelable(false)
				.setPositiveButton("Включить",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
								// The activity finishes right after opening the location settings,
								// so the user must reopen this screen.
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								finish();
							}
						})
				.setNegativeButton("Назад",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
								finish();
							}
						});
		alert = builder.create();
		alert.show();
	}

	@Override
	public void onStop() {
		if (locationManager != null)
			locationManager.removeUpdates(this);
		super.onStop();
	}

	public void onLocationChanged(Location location) {
		Data.setLocation(location);
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// Updates stop after the first fix only when both providers are enabled. With a single
		// provider, fixes keep arriving until onStop.
		if (network_enabled && gps_enabled)
			locationManager.removeUpdates(this);
		if (firstStart) {
			data = new DownloadData();
			data.execute();
			firstStart = false;
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Runs on the background thread from doInBackground. A missing key throws JSONException, which
	 * the task turns into an error result.
	 */
	public void parse() throws JSONException {
		JSONArray jsonArray = json.getJSONArray("locations");
		if (jsonArray.length() == 0) {
			allItemsLoaded = true;
		}
		// A new list is made for each page, so onPostExecute appends only this page's rows.
		pageShops = new ArrayList<Shop>(count);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonArticul = jsonArray.getJSONObject(i);
			Shop shop = new Shop();
			shop.id = jsonArticul.getString("id");
			shop.name = jsonArticul.getString("name");
			shop.type_detail = jsonArticul.getString("type_detail");
			shop.phone = jsonArticul.getString("phone");
			shop.city = jsonArticul.getString("city");
			shop.str = jsonArticul.getString("str");
			shop.house = jsonArticul.getString("house");
			shop.web = jsonArticul.getString("web");
			shop.phone = jsonArticul.getString("phone");
			shop.lat = jsonArticul.getString("lat");
			shop.lng = jsonArticul.getString("lng");
			shop.distance = jsonArticul.getString("distance");
			shop.img = jsonArticul.getString("img");
			shop.rating = jsonArticul.getString("rating");
			pageShops.add(shop);
		}
		// For example, with count 20 a page of 7 rows sets allItemsLoaded, and onScroll requests
		// no more pages.
		if (pageShops.size() < count)
			allItemsLoaded = true;
		// This stores the accumulated pItems, not pageShops. The current page is only added to
		// pItems later, in onPostExecute.
		Data.setShops(pItems);
	}

	public void showInterface() {
		// loadingMore is true for pages after the first, and the adapter already wraps pItems, so
		// refreshing is enough. Clearing the flag lets onScroll request the following page.
		if (loadingMore) {
			listAdapter.notifyDataSetChanged();
			loadingMore = false;
		} else {
			Boolean flag = true;
			if (region != -1)
				flag = false;
			listAdapter = new ShopListAdapter(mContext, pItems, flag);
			listView.setAdapter(listAdapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// For example, firstVisibleItem 15 with 5 visible rows and 20 total gives 20,
					// which equals totalItemCount, so the end of the list is reached.
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if ((lastInScreen == totalItemCount) && !(loadingMore)
							&& !allItemsLoaded) {
						// The flag is set before the task starts, so the repeated onScroll calls
						// that happen during a fling do not launch duplicate downloads.
						loadingMore = true;
						page++;
						if (Data.getConnectionDetector(mContext)
								.isConnectingToInternet()) {
							data = new DownloadData();
							data.execute();
						} else {
							Toast.makeText(mContext,
									mContext
											.getString(R.string.error_in_json_message),
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					Intent intent = new Intent();
					if (region != -1) {
						intent.putExtra("SHOW_DIST", false);
					}
					// The clicked row index is passed on as ITEM. In region mode, SHOW_DIST is
					// also set to false.
					intent.putExtra("ITEM", position);
					intent.setClass(getBaseContext(), ShopNewActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	private class DownloadData extends AsyncTask<String, Void, Boolean> {
		/**
		 * Created with the task, so each page gets its own loading dialog, which onPostExecute or
		 * onCancelled dismisses.
		 */
		ProgressDialog dial = new ProgressDialog(mContext);

		@Override
		protected Boolean doInBackground(String... params) {
			if (page != 1) {
				loadingMore = true;
			}
			try {
				if (region == -1) {
					// Only the first page fills the -1 sentinels. Later pages reuse the stored
					// centre.
					if (latPrev == -1)
						latPrev = latitude;
					if (lonPrev == -1)
						lonPrev = longitude;
					json = jParser
							.getJSONFromUrl("http://shops-api.example/catalog_api.new2.php?cmd=locations&pos="
									+ String.valueOf(latPrev)
									+ ";"
									+ String.valueOf(lonPrev)
									+ "&radius="
									+ radius
									+ "&count="
									+ count
									+ "&page="
									+ page
									+ "&orderby=distance");
				} else {
					if (sfera != -1)
						json = jParser
								.getJSONFromUrl("http://shops-api.example/catalog_api.new2.php?cmd=locations&sfera="
										+ sfera
										+ "&region="
										+ region
										+ "&count="
										+ count
										+ "&page=" + page);
				}
				Log.i("qwe", json.toString());
				parse();
			} catch (JSONException | NullPointerException e) {
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean isExeption) {
			// On error, the user sees a toast and the screen closes. Otherwise the parsed page is
			// appended and shown.
			if (isExeption) {
				Toast.makeText(
						mContext,
						mContext.getString(R.string.error_in_json_message),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				pItems.addAll(pageShops);
				showInterface();
			}
			try {
				dial.dismiss();
			} catch (Exception e) {

			}
			loading = false;
		}

		@Override
		protected void onCancelled() {
			loading = false;
			dial.dismiss();
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			loading = true;
			// The coordinate progress dialog is closed here. This is what makes the 21-second
			// timer in timerDelayRemoveDialog find it no longer showing.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// With no connection, cancel(false) makes AsyncTask call onCancelled instead of
			// onPostExecute, and the activity is closed.
			if (!Data.getConnectionDetector(mContext)
					.isConnectingToInternet()) {
				Toast.makeText(
						mContext,
						mContext.getString(R.string.error_in_json_message),
						Toast.LENGTH_SHORT).show();
				cancel(false);
				finish();
			}
			try {
				dial.setMessage(getString(R.string.msg_loading));
				dial.setIndeterminate(true);
				dial.setCancelable(false);
				dial.show();
			} catch (Exception e) {

			}
		}
	}
}
