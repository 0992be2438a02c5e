/*
 * Loads one product from the catalogue server and shows it, with a button that adds it to the
 * favourites. onCreate reads the id and starts DownloadData. Its onPreExecute checks the network
 * and shows a progress dialog, and doInBackground fetches the JSON and calls parse to build pItem.
 * onPostExecute then either reports an error and closes the screen, or calls showInterface to fill
 * the views. The json, pItem and dialog fields are shared between these steps, so showInterface
 * and addToFavorites rely on parse having succeeded first.
 */
package ua.valtevex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.JSONParser;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.TrackedActivity;
import ua.valtevex.liquimolyapp.Utils;
import ua.valtevex.productData.ProductArticle;
import ua.valtevex.productData.ProductItem;

/**
 * One product, by its id in the "ID" extra, or in "LINK" when opened from the selection result.
 */
public class ProductActivity extends TrackedActivity {
	/**
	 * The progress dialog shown while loading; set to null once dismissed.
	 */
	ProgressDialog dialog;
	JSONParser jParser;
	Context mContext;
	/**
	 * The last server answer. getJSONFromUrl gives null on failure, and parse then throws
	 * NullPointerException, which doInBackground counts as an error.
	 */
	JSONObject json;
	/**
	 * Filled by parse on the background thread, then read by showInterface and addToFavorites on
	 * the main thread.
	 */
	ProductItem pItem;
	String id;
	/**
	 * Kept so the progress dialog's cancel listener can cancel the running download.
	 */
	DownloadData downloadData;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_product);
		mContext = this;
		jParser = new JSONParser();

		// ID wins when both extras are set.
		id = getIntent().getStringExtra("ID");
		if (id == null)
			id = getIntent().getStringExtra("LINK");

		downloadData = new DownloadData();
		downloadData.execute();
	}

	/**
	 * Copies the "item" object into pItem. Every listed key is required, so a missing one throws
	 * JSONException and the screen reports an error.
	 */
	public void parse() throws JSONException {
		JSONObject jsonItem = json.getJSONObject("item");
		pItem = new ProductItem();
		pItem.id = jsonItem.getString("id");
		pItem.name = jsonItem.getString("name");
		pItem.category = jsonItem.getString("category");
		pItem.imageSrc = jsonItem.getString("img");
		pItem.info = jsonItem.getString("info");

		// Each entry of "articles" becomes one ProductArticle, in server order; an empty array
		// adds none.
		JSONArray articles = jsonItem.getJSONArray("articles");
		for (int i = 0; i < articles.length(); i++) {
			JSONObject jsonArticle = articles.getJSONObject(i);
			ProductArticle article = new ProductArticle();
			article.volume = jsonArticle.getString("volume");
			article.packing = jsonArticle.getString("packing");
			article.code = jsonArticle.getString("code");
			article.brutto = jsonArticle.getString("brutto");
			pItem.article.add(article);
		}
	}

	public void showInterface() {
		((TextView) findViewById(R.id.product_name)).setText(pItem.name);
		((TextView) findViewById(R.id.product_category)).setText(pItem.category);
		((TextView) findViewById(R.id.product_info)).setText(pItem.info);

		// Each article becomes four labelled lines, and articles are separated by a blank line.
		// trim drops the trailing blank line after the last one, and no articles give an empty
		// text.
		StringBuilder articles = new StringBuilder();
		for (ProductArticle article : pItem.article) {
			articles.append("Объём: " + article.volume + "\nУпаковка: " + article.packing
					+ "\nКод: " + article.code + "\nВес брутто: " + article.brutto + "\n\n");
		}
		((TextView) findViewById(R.id.product_articles)).setText(articles.toString().trim());

		// The image loader singleton is torn down and set up again so this screen's configuration
		// applies: memory cache only, with the noimage placeholder for an empty or failed link.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		Utils.initializeImageLoader(getApplicationContext(), false);
		ImageLoader.getInstance().displayImage(pItem.imageSrc,
				(ImageView) findViewById(R.id.product_image));

		// The button is wired only after the product is shown, so addToFavorites has pItem.
		findViewById(R.id.favorite_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addToFavorites();
			}
		});
	}

	/**
	 * Favorites are stored as ids each followed by ';', the format FavoritesActivity reads.
	 */
	private void addToFavorites() {
		SharedPreferences SP = getSharedPreferences("favorites", MODE_PRIVATE);
		String favorite = SP.getString("favorite", "");
		// split drops trailing empty strings: "3;6;" gives 3 and 6, and an empty preference gives
		// one empty string. The check therefore matches whole ids only, never a prefix such as 1
		// in "12;".
		if (Arrays.asList(favorite.split(";")).contains(pItem.id)) {
			Toast.makeText(mContext, "Товар уже в избранном", Toast.LENGTH_SHORT).show();
			return;
		}
		// Appends the id with its terminator, e.g. "3;" becomes "3;6;"; commit writes
		// synchronously before the toast.
		SP.edit().putString("favorite", favorite + pItem.id + ";").commit();
		Toast.makeText(mContext, "Товар добавлен в избранное", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs the request off the main thread; the Boolean result is true when loading failed.
	 */
	private class DownloadData extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// getting JSON string from Server
				json = jParser
						.getJSONFromUrl("http://catalog.example/catalog_api.new.php?cmd=item&id="
								+ id);
				// parse also runs here, so JSON work stays off the main thread; a failure in
				// either step returns true instead of throwing.
				parse();
			} catch (JSONException | NullPointerException ex) {
				return true;
			}
			return false;
		}

		/**
		 * AsyncTask calls this instead of onPostExecute after cancel, whether from the network
		 * check or from the dialog; the screen closes since nothing was loaded.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			finish();
		}

		@Override
		protected void onPostExecute(Boolean isExeption) {
			// Errors from dismissing are swallowed so the result is still handled below.
			try {
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
			}
			// On failure, shows the generic loading error and closes the product screen.
			if (isExeption) {
				Toast.makeText(mContext,
						mContext.getString(R.string.error_in_json_message),
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			showInterface();
		}

		protected void onPreExecute() {
			// Without a connected network, the task cancels itself here and the screen closes with
			// the same toast used for a failed answer.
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
			// Cancelling the dialog, e.g. with the back key, cancels the download, which leads to
			// onCancelled and finish.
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
