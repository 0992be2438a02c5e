/*
 * Shows a paged list of new products from a catalog service and loads the next page when the list
 * is scrolled to its end. onCreate reads the page size from the "settings" preferences and starts
 * the first DownloadData. Each task fetches one page in the background, and parse() turns its
 * "items" array into pageItems. onPostExecute then appends those items to pItems on the UI thread
 * and calls showInterface, which either builds the adapter and listeners or only refreshes the
 * adapter. The fields page, loadingMore and allItemsLoaded are shared by the scroll listener, the
 * task and parse(), and a scroll starts a new load only while loadingMore is false.
 */
package ua.valtevex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.valtevex.adapters.ProductsListAdapter;
import ua.valtevex.chooseProductData.ProductsListItem;
import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.JSONParser;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.TrackedActivity;

public class NewItemsActivity extends TrackedActivity{
	JSONParser jParser;
	JSONObject json;
	ProductsListAdapter listAdapter;
	ListView listView;
	Context mContext;
	ArrayList<ProductsListItem> pItems;
	/** The page that parse() reads in the background; onPostExecute appends it to pItems. */
	ArrayList<ProductsListItem> pageItems;
	/**
	 * Page numbers start at 1. The scroll listener increments page before each further load, and
	 * the value is sent as the page query parameter.
	 */
	int page = 1;
	int size = 0;
	/**
	 * Set by parse() when a page is empty or shorter than count. Once it is true, the scroll
	 * listener stops requesting pages.
	 */
	boolean allItemsLoaded = false;
	/**
	 * Stays true from the request for a further page until showInterface has refreshed the
	 * adapter. While it is true, showInterface notifies the existing adapter instead of building a
	 * new one.
	 */
	boolean loadingMore = false;
	ProgressDialog dialog;
    int count;
    String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_items_acivity);
		mContext = this;
		jParser = new JSONParser();
		listView = (ListView) findViewById(R.id.new_items_list);
        SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
        // The page size is both sent to the server and used to detect the last page; it defaults
        // to 20 when no preference is stored.
        count = sp.getInt("products_count", 20);
        pItems = new ArrayList<>(count);
		new DownloadData().execute();
	}

	private class DownloadData extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			// Without a connection the task is cancelled and the screen closes, so onPostExecute
			// is not called and no dialog is created.
			if (!Data.getConnectionDetector(mContext).isConnectingToInternet()) {
				Toast.makeText(mContext, mContext.getString(R.string.error_in_json_message), Toast.LENGTH_SHORT).show();
				cancel(false);
				finish();
				return;
			}
			dialog = new ProgressDialog(mContext);
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.setMessage(getString(R.string.msg_loading));
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... param) {
			// Any page after the first counts as loading more, so showInterface will only refresh
			// the adapter.
			if (page != 1)
				loadingMore = true;
			try {
				// The query is built from the shared fields. For example, page 3 with count 20
				// asks for the third page of 20 items.
				json = jParser.getJSONFromUrl("http://catalog.example/catalog_api.new.php?cmd=items&isnew=true&page=" + page + "&count=" + count);
				parse();
			} catch (JSONException | NullPointerException e) {
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean failed) {
			// True means the load failed: the error toast is shown, the activity finishes and the
			// dialog is dismissed. Otherwise the page joins the list here, on the UI thread.
			if (failed){
				Toast.makeText(mContext, mContext.getString(R.string.error_in_json_message),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				pItems.addAll(pageItems);
				showInterface();
			}
			// Any error from dismissing is ignored, including a null dialog.
			try {
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads each entry's id, name, category and img as strings into a new pageItems list; a
	 * missing key throws JSONException. It also detects the end of the list: with count 20, a page
	 * of 20 leaves allItemsLoaded false, while a page of 7 or 0 sets it.
	 */
	public void parse() throws JSONException {
		JSONArray jsonArray = json.getJSONArray("items");

		if (jsonArray.length() == 0)
			allItemsLoaded = true;
		pageItems = new ArrayList<>(count);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonArticul = jsonArray.getJSONObject(i);
			ProductsListItem pListItem = new ProductsListItem();
			pListItem.id = jsonArticul.getString("id");
			pListItem.name = jsonArticul.getString("name");
			pListItem.category = jsonArticul.getString("category");
			pListItem.imageSrc = jsonArticul.getString("img");
			pageItems.add(pListItem);
		}
        if (pageItems.size() < count)
            allItemsLoaded = true;
	}

	/**
	 * On the first load this builds the adapter over pItems and installs the scroll and click
	 * listeners. On later loads it only notifies the existing adapter, which was built over the
	 * same pItems list.
	 */
	public void showInterface() {
		if (loadingMore) {
			listAdapter.notifyDataSetChanged();
			loadingMore = false;
		} else {
			listAdapter = new ProductsListAdapter(mContext, pItems, true);
			listView.setAdapter(listAdapter);

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// The last row is visible when lastInScreen equals totalItemCount. For
					// example, first visible 12 plus 8 visible equals 20 total.
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if ((lastInScreen == totalItemCount) && (!loadingMore) && (!allItemsLoaded)) {
						loadingMore = true;
						page++;
						new DownloadData().execute();
					}
				}
			});

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // position indexes pItems directly, in the same order the adapter received it.
                    String idLink = pItems.get(position).id;
                    Intent intent = new Intent();
                    intent.putExtra("ID", idLink);
                    intent.setClass(getBaseContext(), ProductActivity.class);
                    startActivity(intent);
                }
            });
		}
	}
}
