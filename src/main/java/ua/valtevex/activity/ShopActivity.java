/*
 * Shows one shop's details, looked up by the index passed in the "ITEM" extra: its category and
 * name, address, website, phone numbers and, optionally, its distance. The "SHOW_DIST" extra,
 * default true, decides whether the distance and the route button appear. Phone data is split on
 * semicolons, giving either the layout's single call button or one generated button per number.
 * The website, call and route buttons leave this screen through intents: a browser view, an
 * ACTION_CALL dial and MapActivity.
 */
package ua.valtevex.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.MapActivity;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.TrackedActivity;

@Deprecated
public class ShopActivity extends TrackedActivity {
    /**
     * Only the index from the intent is passed on, as the "SHOP" extra to MapActivity; the shop
     * record itself is always fetched again from Data.getShops().
     */
    String category;
    Context mContext;
    Integer number;
    Boolean showDistance;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_shop);

        mContext = this;
        // The index is read once here and used for every Data.getShops().get lookup in
        // showInterface.
        number = getIntent().getIntExtra("ITEM", -1);
        showDistance = getIntent().getBooleanExtra("SHOW_DIST", true);
        showInterface(number);
    }

    /**
     * Maps the action bar's up arrow, enabled in onCreate, to the normal back behaviour; other
     * items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) { // Нажатие кнопки назад
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showInterface(final int position) {
        TextView textAdress, textNumber, textCategory, textDistance;
        
        textCategory = (TextView) findViewById(R.id.shop_category);
        // Wraps the name in quotes with a leading space, so type_detail "Store" and name "Auto"
        // display as Store "Auto". An empty name leaves only the quotes, which the next line
        // detects so the category is shown alone.
        String name = " \""+Data.getShops().get(position).name+"\"";
        if (name.equals(" \"\"")) name = "";
        textCategory.setText(Data.getShops().get(position).type_detail + name);

        textAdress = (TextView) findViewById(R.id.shop_adress);
        textAdress.setText(Data.getShops().get(position).city + 
                " "+ Data.getShops().get(position).str + 
                " " + Data.getShops().get(position).house+"");

        Button openSite = (Button) findViewById(R.id.site_btn);
        // With no website the button is hidden, but its listener is still attached below.
        if (Data.getShops().get(position).web.equals("")){
            openSite.setVisibility(View.GONE);
        }
        openSite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                try {
                    String nurl = Data.getShops().get(position).web;
                    if (!(nurl.startsWith("http://") || nurl.startsWith("https://"))) 
                        nurl = "http://" + nurl;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nurl));
                    startActivity(intent);
                } catch (Exception ecx) {
                    Toast.makeText(getApplicationContext(), "Не удалось открыть сайт", Toast.LENGTH_LONG).show();
                }
			}
		});

        textNumber = (TextView) findViewById(R.id.shop_number);
        final String phoneNumber = Data.getShops().get(position).phone;
        Button callBtn = (Button) findViewById(R.id.call_btn);
        // A string with no semicolon, or an empty one, splits into one part and uses the
        // single-button branch. A string made only of semicolons splits into zero parts, so
        // neither branch runs and the layout's button keeps its default state without a listener.
        String[] phones = phoneNumber.split(";");
        if (phones.length == 1){
            textNumber.setText("Номер телефона:\n" + phoneNumber);
            // Values shorter than two characters, the empty string included, hide both the number
            // text and the call button.
            if (phoneNumber.length() < 2){
                callBtn.setVisibility(View.GONE);
                textNumber.setVisibility(View.GONE);
            }
            callBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    call(phoneNumber);
                }
            });
        }
        else if(phones.length > 1){
            // For "111; 222" this branch hides the layout's call button, adds two buttons labelled
            // "111" and "222", and lists both trimmed numbers under the heading. Each button's
            // listener captures its own phone value.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(2,2,2,2);
            StringBuilder cityBuilder = new StringBuilder("Номер телефона:\n");
            LinearLayout ll = (LinearLayout) findViewById(R.id.layout_call_btns);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);
            callBtn.setVisibility(View.GONE);
            for (final String phone : phones) {
                cityBuilder.append(phone.trim()+"\n");
                Button btn = new Button(this);
                btn.setLayoutParams(llp);
                btn.setGravity(Gravity.CENTER);
                btn.setText(phone.trim());
                btn.setTextColor(getResources().getColor(R.color.textResultColor));
                btn.setBackgroundResource(R.drawable.bra2draw);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        call(phone);
                    }
                });
                ll.addView(btn);
            }
            textNumber.setText(cityBuilder.toString());
        }
        
        textDistance = (TextView) findViewById(R.id.shop_distance);
        Button traceBtn = (Button) findViewById(R.id.trace_btn);

        // When distances are off, the route button gets no listener and is hidden together with
        // the distance text.
        if(showDistance){
            textDistance.setText("Расстояние: " + Data.getShops().get(position).distance + " км.");
            traceBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), MapActivity.class);
                    intent.putExtra("SHOP", number);
                    startActivity(intent);
                }
            });
        }
        else {
            textDistance.setVisibility(View.GONE);
            traceBtn.setVisibility(View.GONE);
        }
    }

    private int getTextSize() {
        // Scales with screen width: a 1080-pixel-wide display gives 1080 / 20 = 54.
        return Data.getMetrics().widthPixels / 20;
    }

    private void call(String number) {
        try {
            // ACTION_CALL asks the system to dial the number directly with a "tel:" URI. Only
            // ActivityNotFoundException is turned into the failure toast.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(),"Не удалось совершить вызов", Toast.LENGTH_LONG).show();
        }
    }

}
