// Stand-in for the appcompat library's ActionBarActivity: a plain framework Activity with the support getters mapped to the framework ones.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;

@SuppressWarnings("deprecation")
public class ActionBarActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /**
     * Returns the framework FragmentManager; the library's returns the support one.
     */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
