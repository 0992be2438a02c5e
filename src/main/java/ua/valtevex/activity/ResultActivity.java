/*
 * Shows the result page held in Data as an expandable list of tables. Tapping a child row that is
 * a TableProduct opens ProductActivity with that product's link; tapping any other child does
 * nothing. Once the window has focus and the list width is known, the group indicator is moved to
 * the right edge.
 */
package ua.valtevex.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import ua.valtevex.adapters.ResultListAdapter;
import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.TrackedActivity;
import ua.valtevex.liquimolyapp.Utils;
import ua.valtevex.resultPageData.TableProduct;

public class ResultActivity extends TrackedActivity {
	ExpandableListView listView;

	/**
	 * The action bar's Up button behaves like Back; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		listView = (ExpandableListView) findViewById(R.id.exListView);
		listView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), false, false));
		// The adapter reads Data.getResultPage(), which SelectionActivity's final step stores
		// before starting this screen.
		final ResultListAdapter adapter = new ResultListAdapter(
				getApplicationContext(), Data.getResultPage());
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The tapped child is looked up again in Data's result page by group and child
				// position, so the adapter and this lookup must index the same tables.
				if (Data.getResultPage().getTable(groupPosition).getValues()
						.get(childPosition) instanceof TableProduct) {
					final String link = ((TableProduct) Data.getResultPage()
							.getTable(groupPosition).getValues()
							.get(childPosition)).getLink();
					Intent intent = new Intent();
					intent.putExtra("LINK", link);

					intent.setClass(getBaseContext(), ProductActivity.class);
					startActivity(intent);
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // setIndicatorBoundsRelative, which follows layout direction, exists only from API 18
        // (JELLY_BEAN_MR2); older versions use setIndicatorBounds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            listView.setIndicatorBounds(
                    listView.getWidth() - Utils.getPixelFromDips(42, this),
                    listView.getWidth() - Utils.getPixelFromDips(2, this));
        else listView.setIndicatorBoundsRelative(
                listView.getWidth() - Utils.getPixelFromDips(42, this),
                listView.getWidth() - Utils.getPixelFromDips(2, this));

    }
}
