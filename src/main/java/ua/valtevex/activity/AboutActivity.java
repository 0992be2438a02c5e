/*
 * Shows the app's name and version on the about screen, taken from string resources and
 * BuildConfig.
 */
package ua.valtevex.activity;

import android.os.Bundle;
import android.widget.TextView;

import ua.valtevex.liquimolyapp.BuildConfig;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.TrackedActivity;

public class AboutActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.about_version)).setText("Версия " + BuildConfig.VERSION_CODE);
    }
}
