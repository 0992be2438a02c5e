/*
 * Runs a paged product search. The search button or the keyboard search action resets paging state
 * and starts DownloadData with the query text, page size and page number. Each task sends those
 * three strings through getJSONForSearch, parse() fills pageItems, and onPostExecute appends them
 * to pItems before showInterface builds or refreshes the list. Scrolling to the end requests the
 * next page for the field's current text while loadingMore and allItemsLoaded allow it. Tapping a
 * row opens ProductActivity with that row's id.
 */
package ua.valtevex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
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

public class SearchActivity extends TrackedActivity {
	JSONParser jParser;
	JSONObject json;
	ProductsListAdapter listAdapter;
	ListView listView;
	Context mContext;
	ArrayList<ProductsListItem> pItems;
	/** The page that parse() reads in the background; onPostExecute appends it to pItems. */
	ArrayList<ProductsListItem> pageItems;
	View loadMoreView;
	/**
	 * The page number sent to the server; refreshInterface puts it back to 1 for each new search.
	 */
	int page = 1;
	int size = 0;
	boolean allItemsLoaded = false;
	/**
	 * doInBackground sets this for every load, including a new search's first page, and
	 * showInterface clears it. It stops the scroll listener from starting overlapping loads.
	 */
	boolean loadingMore = false;
	ProgressDialog dialog;
	String link;
    TextView search_text;
    Button search_btn;
    int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
        SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
        // The page size is both sent to the server and used by parse() to detect the last page; it
        // defaults to 20.
        count = sp.getInt("products_count", 20);
		page = 1;
		size = 0;
		allItemsLoaded = false;
		loadingMore = false;
		listView = (ListView) findViewById(R.id.search_list);
		pItems = new ArrayList<>(count);
		search_btn = (Button) findViewById(R.id.search_button);
        search_text = (TextView) findViewById(R.id.search_text);
        search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reset runs before the parameters are built, so param[2] is always "1" for a
				// fresh search.
				refreshInterface();
				// The parameter order is query text, count, then page, which is the array
				// getJSONForSearch receives.
				String[] param = new String[3];
				param[0] = search_text.getText().toString();
				param[1] = String.valueOf(count);
				param[2] = String.valueOf(page);
				new DownloadData().execute(param);
			}
		});
        search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              // Only the IME search action searches; other editor actions fall through unhandled.
              if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                  refreshInterface();
                  String[] param = new String[3];
                  param[0] = search_text.getText().toString();
                  param[1] = String.valueOf(count);
                  param[2] = String.valueOf(page);
                  new DownloadData().execute(param);
              }
                return false;
            }
        });
		mContext = this;
		jParser = new JSONParser();
		link = getIntent().getStringExtra("ID");

	}

    private int getTextSize() {
        return Data.getMetrics().widthPixels / 20;
    }

    /**
     * Resets paging so results start again from page 1. pItems is replaced by a new list, and
     * because showInterface builds a new adapter for page 1, the previous results leave the
     * screen.
     */
    private void refreshInterface() {

        page = 1;
		size = 0;
		allItemsLoaded = false;
		loadingMore = false;
		listView = (ListView) findViewById(R.id.search_list);
		pItems = new ArrayList<>();
    }

	private class DownloadData extends AsyncTask<String, Void, Boolean> {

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
			// The flag is set even for page 1; showInterface then uses page to choose between
			// building a new adapter and refreshing the existing one.
			loadingMore = true;
			try {
				json = jParser.getJSONForSearch("http://catalog.example/catalog_api.new.php", param);
				parse();
			} catch (JSONException | NullPointerException e) {
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean failed) {
			// True means the load failed: the toast is shown, the activity finishes and the dialog
			// is dismissed. Otherwise the page joins the list here, on the UI thread.
			if (failed){
				Toast.makeText(mContext, mContext.getString(R.string.error_in_json_message),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				pItems.addAll(pageItems);
				showInterface();
			}
			try {
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads each entry's id, name, category and img as strings into a new pageItems list; a
	 * missing key throws JSONException. With count 20, a page of 20 leaves allItemsLoaded false,
	 * while a page of 5 or 0 sets it and ends scrolling loads.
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
	 * Page 1 always gets a new adapter over the current pItems, together with fresh listeners. A
	 * later page only notifies the existing adapter and returns early. In both cases loadingMore
	 * is cleared, so scrolling can request again.
	 */
	public void showInterface() {
		if (allItemsLoaded){
		}
		if (loadingMore) {
		loadingMore=false;
			if( page != 1){
				listAdapter.notifyDataSetChanged();
				return;
			}
		}
		listAdapter = new ProductsListAdapter(mContext, pItems, true);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view,
                     int position, long id) {
                String idLink = pItems.get(position).id;
                Intent intent = new Intent();
                intent.putExtra("ID", idLink);
         intent.setClass(getBaseContext(), ProductActivity.class);
         startActivity(intent);
			 }
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The last row is visible when lastInScreen equals totalItemCount. For example,
				// first visible 15 plus 5 visible equals 20 total.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((lastInScreen == totalItemCount) && (!loadingMore)
						&& (!allItemsLoaded)) {
					loadingMore = true;
					page++;
					// The next page uses whatever text the field holds now, with the incremented
					// page number.
					String[] param = new String[3];
					param[0] = search_text.getText().toString();
					param[1] = String.valueOf(count);
					param[2] = String.valueOf(page);
					new DownloadData().execute(param);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String idLink = pItems.get(position).id;
				Intent intent = new Intent();
				intent.putExtra("ID", idLink);

				intent.setClass(getBaseContext(), ProductActivity.class);
				startActivity(intent);
			}
		});

	}
}
