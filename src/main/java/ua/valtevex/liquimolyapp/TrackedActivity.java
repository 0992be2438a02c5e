package ua.valtevex.liquimolyapp;

import android.support.v7.app.ActionBarActivity;

/**
 * The base of every screen; the support activity gives the action bar and the fragment manager.
 */
public class TrackedActivity extends ActionBarActivity {
}
