/*
 * Walks the user through a chain of choices; the current stage, the chosen target, the per-stage
 * data and the saved scroll positions all live in static Data state. Each DownloadData fetches the
 * next step's map through Request. On success the map is stored, the stage advances and
 * showInterface lists the map's keys. Tapping a key stores its value as the target and saves the
 * scroll position before fetching the next step. At stage 4 the task fetches a result page
 * instead, stores it in Data and opens ResultActivity. Back moves down one stage and restores the
 * saved position, or at the first step clears the state and leaves.
 */
package ua.valtevex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ua.valtevex.adapters.SelectionListAdapter;
import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.Request;
import ua.valtevex.liquimolyapp.TrackedActivity;
import ua.valtevex.liquimolyapp.Utils;
import ua.valtevex.resultPageData.ResultPage;

public class SelectionActivity extends TrackedActivity {
    private ListView listView;
    private ProgressDialog dialog;
    Context mContext;
    DownloadData downloadData;
    /**
     * The action bar titles are indexed by stage minus one; showInterface's catch swallows an
     * index out of range.
     */
    String[] titles = {"Категории", "Марки", "Модели", "Типы", ""};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        // The earlier ImageLoader setup is destroyed before initializeImageLoader runs again for
        // this screen.
        if (ImageLoader.getInstance().isInited()){
            ImageLoader.getInstance().destroy();
        }
        Utils.initializeImageLoader(getApplicationContext(), false);
        mContext = this;
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnScrollListener(new PauseOnScrollListener(
                ImageLoader.getInstance(), false, true));
        // Downloads the current stage's data unless Data already holds it; in that case the list
        // is shown at once.
        if (Data.getData(Data.getStage()) == null) {
            downloadData=new DownloadData();
            downloadData.execute("");
        } else if (Data.getData(Data.getStage()) != null) {
            showInterface();
        }
    }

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
    public void onBackPressed() {
        // At stage 1 or below the chain is reset, so the next visit starts at stage 0 with no
        // data.
        if (Data.getStage() <= 1) {
            Data.setStage(0);
            Data.setData(null);
            super.onBackPressed();
        } else {
            // For example, going back from stage 3 sets stage 2, then shows list index 1 at the
            // position saved when an item of that list was tapped.
            Data.setStage(Data.getStage() - 1);
            showInterface(Data.getLastPosition(Data.getStage() - 1));
        }
    }

    /**
     * Restores the first visible row and its top offset; a null point leaves the list at the top.
     */
    private void showInterface(Point p) {
        showInterface();
        if (p != null)
            listView.setSelectionFromTop(p.x, p.y);
    }

    private void showInterface() {
        //--show title----------------------------------------------------------
        try {
            // The catch covers both a title index out of range and a missing action bar.
            int stage = Data.getStage() - 1;
            getSupportActionBar().setTitle(titles[stage]);
        } catch (Exception e) {
        }
        //--show list-----------------------------------------------------------
        ArrayList<String> list = new ArrayList<>();
        SelectionListAdapter adapter;
        // The map's keys become rows in the map's iteration order; the values stay in Data and are
        // looked up by key when a row is tapped.
        if (Data.getData(Data.getStage() - 1) != null) {
            for (Map.Entry<String, String> entry : Data.getData(Data.getStage() - 1).entrySet()) {
                list.add(entry.getKey());
            }
            adapter = new SelectionListAdapter(this, list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        String item = (String) parent.getItemAtPosition(position);
                        // The tapped key's value becomes Data's target before the next download
                        // starts.
                        Data.setTarget(Data.getData(Data.getStage() - 1).get(item));
                        Point p = new Point();
                        View v = listView.getChildAt(0);
                        // The saved offset is the top of the first visible child, or 0 when the
                        // list has no children.
                        int top = (v == null) ? 0 : (v.getTop());
                        p.set(listView.getFirstVisiblePosition(), top);
                        Data.setLastPosition(Data.getStage() - 1, p);
                    } catch (NullPointerException e) {
                        finish();
                    }
                    downloadData=new DownloadData();
                    downloadData.execute("");
                }
            });
        }
    }

    private class DownloadData extends AsyncTask<String, Void, Map> {

        @Override
        protected Map doInBackground(String... parameters) {
            Map data;
            // Stage 4 is the final step: it fetches the result page, and the returned empty map
            // only signals success; a failed page gives null.
            if (Data.getStage() == 4) {
                ResultPage result = Request.getResultPage();
                Data.setResultPage(result);
                data = result == null ? null : new HashMap();
            } else {
                data = Request.getSelectionData();
            }
            return data;
        }

        @Override
        protected void onPostExecute(Map data) {
            super.onPostExecute(data);
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
            // A null map means the fetch failed. Only at stage 0 does the screen close; at later
            // stages the current list stays.
            if (data == null) {
                Toast.makeText(mContext, mContext.getString(R.string.error_in_json_message),
                        Toast.LENGTH_SHORT).show();
                if (Data.getStage() == 0) {
                    finish();
                }
            } else {
                // At stage 4 the stage is not advanced, so returning from ResultActivity shows the
                // last list again.
                if (Data.getStage() == 4) {
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), ResultActivity.class);
                    startActivity(intent);
                } else {
                    // The stage advances only after the map is stored, and showInterface then
                    // lists getData at the new stage minus one.
                    Data.setData(data);
                    Data.setStage(Data.getStage() + 1);
                    showInterface();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (Data.getStage() <= 0)
                finish();
        }

        @Override
        protected void onPreExecute() {
            if (!Data.getConnectionDetector(mContext).isConnectingToInternet()) {
                Toast.makeText(mContext, mContext.getString(R.string.error_in_json_message), Toast.LENGTH_SHORT).show();
                // onCancelled closes the screen only at the first step; later steps stay.
                cancel(false);
                return;
            }
            // Back can cancel the dialog but an outside touch cannot; cancelling it cancels the
            // latest task through downloadData.
            dialog = new ProgressDialog(listView.getContext());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(false) does not interrupt the Request call; the task finishes, but
                    // onCancelled runs in place of onPostExecute, so its result is discarded.
                    if (downloadData != null)
                        downloadData.cancel(false);
                }
            });
            dialog.setMessage(getString(R.string.msg_loading));
            dialog.show();
        }
    }

}
