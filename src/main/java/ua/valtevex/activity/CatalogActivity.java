/*
 * Fetches the product catalog as JSON on a background task, turns its "category" array into
 * CatalogItem groups that each hold SubCatalogItem children, and shows them in an
 * ExpandableListView. onCreate starts DownloadData. Its onPreExecute shows a cancellable progress
 * dialog, doInBackground fills json and then cItem through parse(), and onPostExecute builds the
 * adapter in showInterface(). Tapping a group with no subcategories, or tapping any child, opens
 * ChooseProductActivity with that entry's id in the "ID" extra. The group indicator is placed near
 * the right edge using the list width, both after loading and on each window focus change.
 */
package ua.valtevex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.valtevex.adapters.CatalogListAdapter;
import ua.valtevex.catalogData.CatalogItem;
import ua.valtevex.catalogData.SubCatalogItem;
import ua.valtevex.liquimolyapp.JSONParser;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.TrackedActivity;
import ua.valtevex.liquimolyapp.Utils;

public class CatalogActivity extends TrackedActivity {

	ProgressDialog dialog;
	Context mContext;
	JSONParser jParser;
	JSONObject json;
	/**
	 * Filled only by parse() on the background thread, then read by the adapter and click
	 * listeners after onPostExecute; the capacity of 10 is only a sizing hint.
	 */
	ArrayList<CatalogItem> cItem;
	ExpandableListView listView;
	/**
	 * Kept in a field so the progress dialog's cancel listener can cancel the running task.
	 */
	DownloadData downloadData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog);

		listView = (ExpandableListView) findViewById(R.id.catalogListView);

		mContext = this;
		jParser = new JSONParser();
		cItem = new ArrayList<CatalogItem>(10);
		downloadData = new DownloadData();
		// execute() runs onPreExecute on the UI thread before it returns, so the progress dialog
		// is showing before the download begins.
		downloadData.execute();
	}

	private void showInterface() {
		CatalogListAdapter adapter = new CatalogListAdapter(getApplicationContext(), cItem);
		listView.setAdapter(adapter);

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// A group without subcategories has nothing to expand, so the tap opens its
				// product list directly and returning true stops the default expand; groups with
				// children return false so the list expands them.
				if (cItem.get(groupPosition).subCatalogs.size() == 0) {
					Intent newIntent = new Intent();

					newIntent.putExtra("ID", cItem.get(groupPosition).id);
					newIntent.setClass(mContext, ChooseProductActivity.class);
					startActivity(newIntent);
					return true;
				}

				return false;
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent newIntent = new Intent();
				newIntent.putExtra("ID", cItem.get(groupPosition)
						.subCatalogs.get(childPosition).id);
				newIntent.setClass(mContext, ChooseProductActivity.class);
				startActivity(newIntent);
				return false;
			}
		});
		// getWidth() is 0 until the list has been laid out; onWindowFocusChanged repeats this
		// placement once a real width exists.
		int width = listView.getWidth();

		// setIndicatorBoundsRelative exists only from JELLY_BEAN_MR2 and takes start/end
		// positions. In both branches the indicator spans from 42dp to 2dp short of the edge; at
		// width 1080px and density 2 that is 996 to 1076.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			listView.setIndicatorBounds(
					width - Utils.getPixelFromDips(42, mContext), width
							- Utils.getPixelFromDips(2, mContext));
		} else
			listView.setIndicatorBoundsRelative(
					width - Utils.getPixelFromDips(42, mContext), width
							- Utils.getPixelFromDips(2, mContext));

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (listView != null) {
			// Recomputes the same bounds on every focus change, by which time the list usually has
			// its laid-out width.
			int width = listView.getWidth();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				listView.setIndicatorBounds(
						width - Utils.getPixelFromDips(42, mContext), width
								- Utils.getPixelFromDips(2, mContext));
			} else
				listView.setIndicatorBoundsRelative(
						width - Utils.getPixelFromDips(42, mContext), width
								- Utils.getPixelFromDips(2, mContext));

		}
	}

	/**
	 * Reads json, which doInBackground has just set, and appends to cItem. A missing key or a
	 * wrong type throws JSONException, which doInBackground reports as a failure; items appended
	 * before the throw stay in cItem.
	 */
	private void parse() throws JSONException {
		CatalogItem catalogItem;
		SubCatalogItem subItem;
		JSONObject jsonCategory, subCategory;
		JSONArray jsonCategories = json.getJSONArray("category");
		JSONArray subCutegories;

		for (int i = 0; i < jsonCategories.length(); i++) {
			jsonCategory = jsonCategories.getJSONObject(i);
			catalogItem = new CatalogItem();

			catalogItem.id = jsonCategory.getString("id");
			catalogItem.name = jsonCategory.getString("name");
			catalogItem.imageSrc = jsonCategory.getString("img");

			subCutegories = jsonCategory.getJSONArray("subcategory");

			for (int j = 0; j < subCutegories.length(); j++) {
				subCategory = subCutegories.getJSONObject(j);
				subItem = new SubCatalogItem();

				subItem.id = subCategory.getString("id");
				subItem.name = subCategory.getString("name");

				catalogItem.subCatalogs.add(subItem);
			}
			cItem.add(catalogItem);
		}
	}

	/**
	 * The Boolean result is true on failure, not on success.
	 */
	private class DownloadData extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// getting JSON string from Server
				json = jParser
						.getJSONFromUrl("http://catalog.example/catalog_api.new.php?cmd=catalog");
				parse();
			} catch (JSONException | NullPointerException ex) {
				return true;
			}
			return false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelling the load from the dialog closes the whole screen.
			finish();
		}

		@Override
		protected void onPostExecute(Boolean isExeption) {
			if (isExeption) {
				Toast.makeText(mContext,
						mContext.getString(R.string.error_in_json_message),
						Toast.LENGTH_SHORT).show();
				finish();
			}

			showInterface();
			try {
				// Any exception from dismissing is ignored, and the field is cleared afterwards.
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
			}
		}

		protected void onPreExecute() {

			dialog = new ProgressDialog(mContext);
			dialog.setIndeterminate(true);
			// Backing out of the dialog calls cancel(false), which lets doInBackground finish but
			// routes completion to onCancelled instead of onPostExecute.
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
