/*
 * Lets the user edit three integer settings (product count, shop count and radius), which are kept
 * in the private "settings" preferences file. On creation the three input fields are filled from
 * stored values, or 20 where a key is absent. The save button checks that every field parses and
 * lies between 5 and 100 before writing anything, then commits and closes the screen. A second
 * button opens AboutActivity.
 */
package ua.valtevex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.TrackedActivity;

public class SettingsActivity extends TrackedActivity {
    /**
     * Holds the activity itself so the anonymous click listeners can pass it as the context for
     * toasts and intents, since `this` inside them is the listener.
     */
    Context mContext;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must be set before showInterface, because the listeners built there read it when they
        // run.
        mContext = this;
        showInterface();

    }

    /**
     * Scales with screen width from Data.getMetrics(), so a 1080-pixel-wide display gives 1080 /
     * 15 = 72.
     */
    private int getTextSize() {
        return Data.getMetrics().widthPixels / 15;
    }

    private void showInterface() {
        TextView wifiText;
        TextView textView1, textView2, textView3, textView4, textView5;
        EditText numberPickerProducts, numberPickerShops, numberPickerRadius;

        wifiText = (TextView) findViewById(R.id.wifiText);

        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);
        textView5 = (TextView) findViewById(R.id.textView5);

        numberPickerProducts = (EditText) findViewById(R.id.numberPicker1);
        numberPickerShops = (EditText) findViewById(R.id.numberPicker2);
        numberPickerRadius = (EditText) findViewById(R.id.numberPicker3);

        // The same file name and keys are written by the save handler, so values saved here appear
        // in the fields the next time the screen opens.
        SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        numberPickerProducts.setText(String.valueOf(preferences.getInt("products_count", 20)));
        numberPickerShops.setText(String.valueOf(preferences.getInt("shops_count", 20)));
        numberPickerRadius.setText(String.valueOf(preferences.getInt("radius", 20)));

        Button saveBtn = (Button) findViewById(R.id.button2);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                Integer[] params;
                // All three values are parsed before any check or write, so one bad field leaves
                // all three stored settings unchanged.
                try {
                    params = new Integer[]{Integer.parseInt(((EditText) findViewById(R.id.numberPicker1)).getText().toString()),
                            Integer.parseInt(((EditText) findViewById(R.id.numberPicker2)).getText().toString()),
                            Integer.parseInt(((EditText) findViewById(R.id.numberPicker3)).getText().toString())};
                } catch (NumberFormatException e) {
                    // Empty or non-numeric input
                    Toast.makeText(mContext, "Вводимые значения должны быть в диапазоне от 5 до 100", Toast.LENGTH_LONG).show();
                    return;
                }
                // Both bounds are inclusive: 5 and 100 pass, while 4 or 101 in any field shows the
                // message and returns before the editor is touched.
                for (int i=0; i<3; i++){
                    if(params[i] == null || params[i] < 5 || params[i] > 100){
                        Toast.makeText(mContext, "Вводимые значения должны быть в диапазоне от 5 до 100", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                editor.putInt("products_count", params[0]);
                editor.putInt("shops_count", params[1]);
                editor.putInt("radius", params[2]);
                // commit writes synchronously, so the values are stored before finish closes the
                // screen.
                editor.commit();

                Toast.makeText(mContext, "Изменения были сохранены", Toast.LENGTH_LONG).show();
                finish();
            }
        });

        Button aboutBtn = (Button) findViewById(R.id.button1);
        aboutBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, AboutActivity.class);
                startActivity(intent);
            }
        });
    }



}
