/*
 * Lists the products saved as favorites. The ids are read from the "favorite" string in the
 * "favorites" preferences and split on ';', and each one is fetched on a background task and
 * appended to pItems by parse(). showInterface() then binds pItems to a ListView. A tap opens
 * ProductActivity with the item's id; a long press asks for confirmation, and on the positive
 * button the id is removed from the stored string and from pItems before the list is rebuilt. One
 * request is made per saved id, in stored order, and the first JSON failure stops the loop.
 */
package ua.valtevex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import ua.valtevex.adapters.ProductsListAdapter;
import ua.valtevex.chooseProductData.ProductsListItem;
import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.JSONParser;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.TrackedActivity;

public class FavoritesActivity extends TrackedActivity {
	ProgressDialog dialog;
	JSONParser jParser;
	Context mContext;
	JSONObject json;
	ArrayList<ProductsListItem> pItems;
	DownloadData downloadData;
	String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_items_acivity);
		mContext = this;
		jParser = new JSONParser();
		// Only a sizing hint; pItems grows by one per fetched favorite.
		pItems = new ArrayList<>(5);

		downloadData = new DownloadData();
		downloadData.execute();

	}

	/**
	 * Returns true when Double.parseDouble accepts str, so "12", "-3.5" and "1e3" all count as
	 * numeric; a null str throws NullPointerException instead of returning false.
	 */
	public static boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Expects json to hold one object under "item" and appends exactly one ProductsListItem; it is
	 * called once per favorite id, so pItems follows the stored order.
	 */
	public void parse() throws JSONException {

		ProductsListItem pListItem;

		JSONObject jsonItem = json.getJSONObject("item");
		pListItem = new ProductsListItem();

		pListItem.id = jsonItem.getString("id");
		pListItem.name = jsonItem.getString("name");
		pListItem.category = jsonItem.getString("category");
		pListItem.imageSrc = jsonItem.getString("img");
		pItems.add(pListItem);
	}

	private void buildDeleteMessage(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Удалить из избранного?").setCancelable(false)
				.setPositiveButton("Да", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences SP = getSharedPreferences(
								"favorites", MODE_PRIVATE);
						String favorite = SP.getString("favorite", null);
						// favorites are stored as ids separated by ';'
						String[] favorites = favorite.split(";");
						ArrayList<String> decodedfavorites = new ArrayList<>();
						// split drops trailing empty strings, so "12;34;" gives two ids; only a
						// string made of separators alone yields zero.
						if (favorites.length != 0)
							decodedfavorites.addAll(Arrays.asList(favorites));

						// remove(Object) drops only the first equal id, so if an id was stored
						// twice, one copy remains.
						decodedfavorites.remove(pItems.get(position).id);

						SharedPreferences.Editor editor = SP.edit();
						// Rebuilds the string with a ';' after every id, the same form the loader
						// splits; an empty list writes an empty string.
						StringBuilder builder = new StringBuilder("");
						for (String temp : decodedfavorites) {
							builder.append(temp + ";");
						}
						editor.putString("favorite", builder.toString());
						// commit() writes synchronously, so the preference is saved before the
						// list is redrawn.
						editor.commit();
						// Removing by position relies on the rows following pItems order, as the
						// item click handler also does.
						pItems.remove(position);
						showInterface();
					}
				}).setNegativeButton("Нет", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showInterface() {
		ListView listView;
		listView = (ListView) findViewById(R.id.new_items_list);

		// A new adapter is made on every call, including after a deletion; true is passed as the
		// all-loaded flag because favorites are not paged.
		ProductsListAdapter listAdapter = new ProductsListAdapter(mContext,
				pItems, true);
		listView.setAdapter(listAdapter);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				buildDeleteMessage(position);
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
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

	private class DownloadData extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			flag = getIntent().getStringExtra("FLAG");

			SharedPreferences SP = getSharedPreferences("favorites",
					MODE_PRIVATE);
			// Defaults to an empty string, so with no favorites saved the split gives one empty
			// id, which the loop skips, and an empty list is shown.
			String favorite = SP.getString("favorite", "");
			String[] favorites = favorite.split(";");
			ArrayList<String> decodedfavorites = new ArrayList<String>(
					Arrays.asList(favorites));
			for (String someId : decodedfavorites) {
				if (someId.equals(""))
					continue;
				try {
					// getting JSON string from Server
					json = jParser
							.getJSONFromUrl("http://catalog.example/catalog_api.new.php?cmd=item&id="
									+ someId);
					parse();
				} catch (JSONException | NullPointerException ex) {
					// The first failed item ends the whole load; items already parsed stay in
					// pItems and are still passed to showInterface.
					return true;
				}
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
			}

			showInterface();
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
