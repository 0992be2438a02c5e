/*
 * Loads either a list of regions or pages of shops from the catalog API, depending on the sphere
 * code in the SFERA extra, and shows them in one ListView. DownloadData fetches the JSON off the
 * UI thread. parseRegions fills pItems directly, while parseShops fills pageShops, which
 * onPostExecute appends to pItems. showInterface then builds the list on the first load and only
 * refreshes it on later loads. The scroll listener and the task share page, loadingMore and
 * allItemsLoaded to drive paging, and the click handler reads regions back from Data by list
 * position.
 */
package ua.valtevex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.valtevex.adapters.ShopListAdapter;
import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.JSONParser;
import ua.valtevex.liquimolyapp.MyLocation;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.TrackedActivity;
import ua.valtevex.shopData.Shop;

public class ShopsNoGPSActivity extends TrackedActivity
{
    ShopListAdapter listAdapter;
    /**
     * Sphere code from the SFERA extra, or -1 when the extra is missing. Codes below 12, -1
     * included, load the region list; 12 and above load paged shops, and 12 also selects a
     * different adapter constructor.
     */
    int                         sfera;
    /**
     * Page size from the shops_count preference, 20 by default. It is sent with each shop request,
     * and a page shorter than it marks the end of the data.
     */
    int                         count;
    /**
     * 1-based page number sent with each shop request; the scroll listener increments it before
     * starting each follow-up load.
     */
    int                         page = 1;
    /**
     * Size of pItems before the regions were added.
     */
    int                         size = 0;
    /**
     * Set after any region load, or once an empty or short shop page arrives, so the scroll
     * listener stops asking for more.
     */
    boolean                     allItemsLoaded = false;
    /**
     * True while a follow-up page is loading. It keeps onScroll from starting a second task and
     * tells showInterface to refresh the list instead of rebuilding it.
     */
    boolean                     loadingMore = false;
    Context                     mContext;
    ListView                    listView;
    boolean                     isRegions;
    ProgressDialog              dialog;
    MyLocation.LocationResult   locationResult;
    /**
     * The current DownloadData task; it is replaced for each page, and the progress dialog's
     * cancel listener cancels whichever task this holds.
     */
    DownloadData                data;
    JSONParser                  jParser;
    /**
     * Response of the last request, written in doInBackground and read by the parse methods on the
     * same background thread.
     */
    JSONObject                  json;
    ArrayList<Shop>             pItems;
    /**
     * The page of shops that parseShops reads in the background; onPostExecute appends it to
     * pItems.
     */
    ArrayList<Shop>             pageShops = new ArrayList<Shop>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops_no_gps);

        // With the extra absent, -1 takes the region branch in doInBackground because it is below
        // 12.
        sfera = getIntent().getIntExtra("SFERA", -1);

        setTitleByType(sfera);

        SharedPreferences sPref = getSharedPreferences("settings", MODE_PRIVATE);
        count = sPref.getInt("shops_count", 20);
        
        pItems = new ArrayList<Shop>(count);

        mContext = this;
        isRegions = getIntent().getBooleanExtra("IS_REGION", true);

        jParser = new JSONParser();
        data = new DownloadData();
        // The first load runs with page 1, so loadingMore stays false and showInterface builds the
        // list rather than refreshing it.
        data.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    /**
     * Codes 10 and 11 share the same title; any other code, -1 included, leaves the action bar
     * title unchanged.
     */
    private void setTitleByType(int sfera)
    {
        switch (sfera) {
        case 10:
            getSupportActionBar().setTitle("Выбрать область");
            break;
        case 11:
            getSupportActionBar().setTitle("Выбрать область");
            break;
        case 12:
            getSupportActionBar().setTitle("Интернет магазины");
            break;
        case 13:
            getSupportActionBar().setTitle("Диллеры");
            break;
        }

    }

    /**
     * Each instance runs one request, since an AsyncTask executes only once. The Boolean result is
     * true when the request or the parsing failed.
     */
    private class DownloadData extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            // With no connection the task is cancelled before doInBackground runs and the activity
            // finishes, with no progress dialog.
            if (Data.getConnectionDetector(mContext).isConnectingToInternet() == false) {
                Toast.makeText(mContext, mContext.getString(R.string.error_in_json_message),
                        Toast.LENGTH_SHORT).show();
                cancel(false);
                finish();
                return;
            }
            try {
                dialog = new ProgressDialog(mContext);
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        data.cancel(false);
                        finish();
                    }
                });
                dialog.setMessage("Получение данных...");
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // Only follow-up pages set loadingMore here; on the first page it stays false, so
            // onPostExecute builds the list.
            if (page != 1) {
                loadingMore = true;
            }
            // Codes below 12 fetch the whole region list in one call; all others fetch one page of
            // shops, sending count and page.
            if (sfera < 12) {
                try {
                    json = jParser.getJSONFromUrl("http://catalog-api.example/catalog_api.new.php?cmd=regions&sfera=" + sfera);
                    parseRegions();
                } catch (JSONException | NullPointerException e) {
                    return true;
                }
            } else {
                try {
                    json = jParser.getJSONFromUrl("http://catalog-api.example/catalog_api.new2.php?cmd=locations&sfera=" + sfera
                            + "&count=" + count + "&page=" + page);
                    parseShops();
                } catch (JSONException | NullPointerException e) {
                    return true;
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isExeption)
        {
            // The activity finishes on failure; otherwise a page of shops joins the list here, on
            // the UI thread.
            if (isExeption) {
                Toast.makeText(mContext, mContext.getString(R.string.error_in_json_message),
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // For regions pageShops is still the empty initial list, because parseRegions has
                // already added to pItems, so nothing is appended twice.
                pItems.addAll(pageShops);
                showInterface();
            }
            // Dismissal errors are ignored, for example when building the dialog failed in
            // onPreExecute and dialog is null.
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Appends each region to pItems with only id, name and ccnt, then marks loading finished
     * whatever the count, so regions never page. A missing key throws JSONException, which
     * doInBackground turns into a failed load.
     */
    public void parseRegions() throws JSONException
    {
        JSONArray jsonArray = json.getJSONArray("regions");
        if (jsonArray.length() == 0) {
            allItemsLoaded = true;
        }
        size = pItems.size();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonArticul = jsonArray.getJSONObject(i);

            Shop item = new Shop();
            item.id = jsonArticul.getString("id");
            item.name = jsonArticul.getString("name");
            item.ccnt = jsonArticul.getString("ccnt");
            pItems.add(item);
        }

        allItemsLoaded = true;
        // The click handler looks regions up in Data by list position, so the order stored here
        // must match the rows shown from pItems.
        Data.setRegions(pItems);
    }

    /**
     * Builds a fresh pageShops for this page and leaves pItems alone until onPostExecute appends
     * it on the UI thread. With count 20, a page of 20 shops keeps allItemsLoaded false, a page of
     * 7 sets it, and an empty page sets it through both checks.
     */
    public void parseShops() throws JSONException
    {
        JSONArray jsonArray = json.getJSONArray("locations");
        if (jsonArray.length() == 0) {
            allItemsLoaded = true;
        }
        pageShops = new ArrayList<Shop>(count);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonArticul = jsonArray.getJSONObject(i);

            Shop item = new Shop();
            item.id = jsonArticul.getString("id");
            item.name = jsonArticul.getString("name");
            item.type_detail = jsonArticul.getString("type_detail");
            item.phone = jsonArticul.getString("phone");
            item.city = jsonArticul.getString("city");
            item.str = jsonArticul.getString("str");
            item.house = jsonArticul.getString("house");
            item.web = jsonArticul.getString("web");
            item.phone = jsonArticul.getString("phone");
            item.lat = jsonArticul.getString("lat");
            item.lng = jsonArticul.getString("lng");
            item.distance = jsonArticul.getString("distance");
            item.img = jsonArticul.getString("img");
            item.rating =jsonArticul.getString("rating");
            pageShops.add(item);
        }
        if (pageShops.size() < count) {
            allItemsLoaded = true;
        }

        Data.setShops(pItems);
    }

    /**
     * After a follow-up page this only notifies the adapter. On the first load it finds the list,
     * creates the adapter and installs the scroll and click listeners once.
     */
    public void showInterface()
    {
        if (loadingMore) {
            listAdapter.notifyDataSetChanged();
            loadingMore = false;
        } else {

            listView = (ListView) findViewById(R.id.nearest_shops_list);
            if (sfera == 12) {
                listAdapter = new ShopListAdapter(mContext, pItems, false, true);
            } else {
                listAdapter = new ShopListAdapter(mContext, pItems, false);
            }
            listView.setAdapter(listAdapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener()
            {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount)
                {
                    // Load the next page once the end of the list becomes visible
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    // For example, firstVisibleItem 12 plus visibleItemCount 8 equals
                    // totalItemCount 20, so page 2 is requested. loadingMore stops further scroll
                    // events from starting more tasks until that page arrives.
                    if ((lastInScreen == totalItemCount) && !(loadingMore) && !(allItemsLoaded)) {
                        loadingMore = true;
                        page++;

                        // A new task object is needed because an executed AsyncTask cannot be run
                        // again.
                        data = new DownloadData();
                        data.execute();
                    }
                }

            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent i = new Intent();
                    if (sfera < 12) {
                        // The region id string is parsed as an int, so a non-numeric id throws
                        // NumberFormatException here.
                        i.putExtra("REGION", Integer.parseInt(Data.getRegions().get(position).id));
                        i.putExtra("CATEGORY", sfera);
                        i.setClass(getBaseContext(), ShopsNearestActivity.class);
                    } else {
                        // For shops only the list position is passed, with distance display
                        // switched off.
                        i.putExtra("ITEM", position);
                        i.putExtra("SHOW_DIST", false);
                        i.setClass(getBaseContext(), ShopNewActivity.class);
                    }
                    startActivity(i);
                }
            });
        }

    }
}
