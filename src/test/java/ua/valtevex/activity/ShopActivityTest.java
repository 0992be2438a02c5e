/*
 * Checks the older shop page, which is given an ITEM index into the static Data shop list. One
 * shop with two phone numbers and no site is put in that list, and the page is opened with
 * distance off. The test then checks the header, the address, the hidden views and the call button
 * for the second number.
 */
package ua.valtevex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.shopData.Shop;

/** The old shop page. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    @Test
    public void showsTheListEntry() {
        Shop shop = new Shop();
        shop.type_detail = "Магазин";
        shop.name = "Мотор";
        shop.city = "Київ";
        shop.str = "Хрещатик";
        shop.house = "1";
        shop.phone = "044 111 11 11;044 222 22 22";
        shop.web = "";
        shop.distance = "1.5";
        ArrayList<Shop> shops = new ArrayList<>();
        shops.add(shop);
        // Set before the activity is built, since the intent below only carries the index 0 into
        // this list.
        Data.setShops(shops);

        Activity activity = Robolectric.buildActivity(ShopActivity.class,
                new Intent().putExtra("ITEM", 0).putExtra("SHOW_DIST", false)).setup().get();

        // The header joins the type and the quoted name; the address joins city, street and house
        // with spaces.
        assertEquals("Магазин \"Мотор\"", text(activity, R.id.shop_category));
        assertEquals("Київ Хрещатик 1", text(activity, R.id.shop_adress));
        // With an empty web value and SHOW_DIST false, the site, single call, distance and trace
        // views are all hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.site_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.call_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shop_distance).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.trace_btn).getVisibility());

        // The phone field holds two numbers split by ';'. The single call button is hidden, and
        // the last two children of this layout are shown, the last one holding the second number.
        LinearLayout calls = activity.findViewById(R.id.layout_call_btns);
        Button second = (Button) calls.getChildAt(calls.getChildCount() - 1);
        assertEquals("044 222 22 22", second.getText().toString());
        assertEquals(View.VISIBLE, calls.getChildAt(calls.getChildCount() - 2).getVisibility());
        // Tapping it starts a direct call; the number goes into the tel URI with its spaces kept.
        second.performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:044 222 22 22", call.getData().toString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
