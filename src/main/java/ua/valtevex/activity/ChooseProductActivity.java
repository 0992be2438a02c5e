/*
 * Shows the products of one category, identified by the "ID" extra, in a ListView that loads more
 * pages as the user scrolls to the end. Each DownloadData run fetches page number page with count
 * items, and count comes from the "products_count" setting with a default of 20. parse() reads the
 * page into pageItems, and onPostExecute appends that page to pItems and calls showInterface().
 * The first call builds the adapter and listeners; later calls, flagged by loadingMore, only
 * notify the adapter. allItemsLoaded stops further requests once a short or empty page arrives,
 * and tapping a row opens ProductActivity with its id.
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

import ua.valtevex.adapters.ProductsListAdapter;
import ua.valtevex.chooseProductData.ProductsListItem;
import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.JSONParser;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.TrackedActivity;

public class ChooseProductActivity extends TrackedActivity {

	ProgressDialog dialog;
	JSONParser jParser;
	JSONObject json;
	ArrayList<ProductsListItem> pItems;
	/** The page that parse() reads in the background; onPostExecute appends it to pItems. */
	ArrayList<ProductsListItem> pageItems;
	Context mContext;
	ListView listView;
	String link;
	DownloadData downloadData;
	/**
	 * A page number that starts at 1 and is sent with each request; the scroll listener increments
	 * it before starting the next task.
	 */
	int page = 1;
	int count;
	int size = 0;
	boolean allItemsLoaded = false;
	/**
	 * True while a further page is being fetched; it keeps onScroll from starting a second task
	 * and tells showInterface to refresh the list rather than rebuild it.
	 */
	boolean loadingMore = false;
	ProductsListAdapter listAdapter;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// The home (up) button behaves like back.
			this.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_product);

		mContext = this;
		SharedPreferences SP = getSharedPreferences("settings", MODE_PRIVATE);

		listView = (ListView) findViewById(R.id.choose_produc_list);

		count = SP.getInt("products_count", 20);

		pItems = new ArrayList<ProductsListItem>(count);

		jParser = new JSONParser();

		// The category id passed in the "ID" extra, sent as the category parameter of every page
		// request.
		link = getIntent().getStringExtra("ID");

		downloadData = new DownloadData();
		downloadData.execute();
	}

	/**
	 * Reads one page into pageItems, which is compared with count. For example, with count 20 a
	 * page of 13 items marks the list as fully loaded.
	 */
	public void parse() throws JSONException {

		ProductsListItem pListItem;

		JSONArray jsonArray = json.getJSONArray("items");
		// An empty page ends paging; the size check below also covers this case, since 0 is below
		// any positive count.
		if (jsonArray.length() == 0)
			allItemsLoaded = true;
		// A fresh list for each page, so onPostExecute appends only this page's items.
		pageItems = new ArrayList<ProductsListItem>(count);

		// looping through all items
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonArticul = jsonArray.getJSONObject(i);
			pListItem = new ProductsListItem();

			pListItem.id = jsonArticul.getString("id");
			pListItem.name = jsonArticul.getString("name");
			pListItem.category = jsonArticul.getString("category");
			pListItem.imageSrc = jsonArticul.getString("img");
			pageItems.add(pListItem);
		}
		// a short page means there is nothing more to load
		if (pageItems.size() < count)
			allItemsLoaded = true;
	}

	public void showInterface() {
		if (loadingMore) {
			listAdapter.notifyDataSetChanged();
			loadingMore = false;
		} else {

			// allItemsLoaded is handed over only when the adapter is built; later pages only
			// notify it.
			listAdapter = new ProductsListAdapter(mContext, pItems,
					allItemsLoaded);
			listView.setAdapter(listAdapter);

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// lastInScreen equals totalItemCount when the final row is visible; with rows
					// 15 to 19 visible out of 20, 15 + 5 = 20 and the next page is requested.
					int lastInScreen = firstVisibleItem + visibleItemCount;

					if ((lastInScreen == totalItemCount) && !(loadingMore)) {
						if (allItemsLoaded)
							return;

						loadingMore = true;
						page++;
						// An AsyncTask can execute only once, so each page needs a new
						// DownloadData; replacing the field makes the dialog's cancel listener
						// target the current task.
						downloadData = new DownloadData();
						downloadData.execute();
					}
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String idLink = pItems.get(position).id;

					Intent newIntent = new Intent();
					newIntent.putExtra("ID", idLink);

					newIntent.setClass(getBaseContext(), ProductActivity.class);

					startActivity(newIntent);

				}
			});
		}

	}

	private class DownloadData extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// For later pages the scroll listener has already set loadingMore; this sets it again
			// from the background thread.
			if (page != 1) {
				loadingMore = true;
			}
			try {
				// getting JSON string from Server
				json = jParser
						.getJSONFromUrl("http://catalog.example/catalog_api.new.php?cmd=items&category="
								+ link + "&page=" + page + "&count=" + count);
				parse();
			} catch (JSONException | NullPointerException ex) {
				return true;
			}
			return false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			finish();
		}

		@Override
		protected void onPostExecute(Boolean isExeption) {
			if (isExeption) {
				Toast.makeText(mContext,
						mContext.getString(R.string.error_in_json_message),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// Appending on the UI thread means pItems, which the adapter reads, only changes
				// here before the notify.
				pItems.addAll(pageItems);
				showInterface();
			}
			try {
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
			}
		}

		protected void onPreExecute() {
			// Without a connection, the error toast is shown, the task is cancelled, the screen
			// closes, and no progress dialog is created.
			if (!Data.getConnectionDetector(mContext).isConnectingToInternet()) {
				Toast.makeText(mContext,
						mContext.getString(R.string.error_in_json_message),
						Toast.LENGTH_SHORT).show();
				cancel(false);
				finish();
				return;
			}
			dialog = new ProgressDialog(mContext);
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (downloadData != null)
						downloadData.cancel(false);
				}
			});
			dialog.setMessage(getString(R.string.msg_loading));
			dialog.show();
		}
	}

}
