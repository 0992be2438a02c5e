/*
 * Checks the newer shop page reached through the where-to-buy flows, with the stub server
 * answering. The header, rating, distance and buttons come from the list row that opened the page.
 * The expandable option list fills only once the shop's full record arrives, which is why options
 * waits for its adapter. nearestShop opens a shop from the nearest list, options expands every
 * group, and groups and row read the flattened list. Once expanded, that list has one row before
 * the first group, then each group header followed by its one content row.
 */
package ua.valtevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import ua.valtevex.Await;
import ua.valtevex.liquimolyapp.R;

/** The shop page. */
@RunWith(RobolectricTestRunner.class)
public class ShopNewActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void headerFromTheListThenTheOptionsOfTheFullRecord() {
        // Row 2 of the distance-sorted nearest list is the shop 3.9 km away.
        Activity shop = nearestShop(2);
        assertEquals("СТО \"Ремонт-Сервис\"", text(shop, R.id.shop_category));
        assertEquals("Киев, ул. Борщаговская, 10", text(shop, R.id.shop_adress));
        assertEquals("4.8/5", text(shop, R.id.shop_rating));
        // The text gives the rating out of 5, and the bar holds the same value within 0.1.
        assertEquals(4.8f, ((RatingBar) shop.findViewById(R.id.ratingBar)).getRating(), 0.1f);
        assertEquals("Расстояние: 3.9 км.", text(shop, R.id.shop_distance));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.trace_btn).getVisibility());
        shop.findViewById(R.id.site_btn).performClick();
        assertEquals("http://remont-service.example", shadowOf(shop).getNextStartedActivity().getDataString());

        LinearLayout calls = shop.findViewById(R.id.layout_call_btns);
        assertEquals(View.GONE, shop.findViewById(R.id.call_btn).getVisibility());
        assertEquals(4, calls.getChildCount()); // the hidden single button and one per number
        // Child 2 is one of the per-number buttons; tapping it starts ACTION_CALL with that
        // number.
        calls.getChildAt(2).performClick();
        Intent call = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+380671234567", call.getDataString());

        ExpandableListView options = options(shop);
        assertEquals(List.of("Карта", "Группы товаров", "Работы"), groups(options));
        // Position 4 is the content of the product groups, one group per line.
        assertEquals("Моторные масла\nСмазки и спреи", row(options, 4).toString());
        CharSequence works = row(options, 6);
        // The works content is one text with a bullet span per work: two spans for the two works
        // checked below.
        assertEquals(2, ((Spanned) works).getSpans(0, works.length(), BulletSpan.class).length);
        assertTrue(works.toString().contains("Замена масла в АКПП"));
        assertTrue(works.toString().contains("Диагностика двигателя"));
    }

    @Test
    public void withoutCoordinatesSiteOrDistanceTheseAreLeftOut() {
        // Services (row 2 of the kinds), then the first region, then the second shop in it: a
        // record that leaves out coordinates, site and distance.
        ListView services = ShopsNoGPSActivityTest.loaded(ShopsNoGPSActivityTest.whereToBuy(2));
        services.performItemClick(null, 0, 0);
        Activity list = ShopsNoGPSActivityTest.next(ShopsNearestActivity.class, (Activity) services.getContext());
        ShopsNoGPSActivityTest.loaded(list).performItemClick(null, 1, 1);
        Activity shop = ShopsNoGPSActivityTest.next(ShopNewActivity.class, list);

        assertEquals("СТО \"Шиномонтаж-Экспресс\"", text(shop, R.id.shop_category));
        for (int id : new int[] {R.id.site_btn, R.id.shop_distance, R.id.trace_btn}) {
            assertEquals(View.GONE, shop.findViewById(id).getVisibility());
        }
        // The single call button stays visible here, unlike on the shop with several numbers
        // above.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.call_btn).getVisibility());
        // Only the works group remains among the options.
        assertEquals(List.of("Работы"), groups(options(shop)));
    }

    /** Menu → nearest shops (a fix in the centre) → the shop in that row. */
    public static Activity nearestShop(int row) {
        Activity nearest = ShopsNoGPSActivityTest.whereToBuy(0);
        // The list loads only after the location is sent; row is a position in the distance-sorted
        // list.
        ShopsNearestActivityTest.fix(nearest).performItemClick(null, row, row);
        return ShopsNoGPSActivityTest.next(ShopNewActivity.class, nearest);
    }

    /** The option list once the full record is in, every group opened with a tap. */
    static ExpandableListView options(Activity shop) {
        ExpandableListView options = shop.findViewById(R.id.shop_options);
        Await.until(() -> options.getExpandableListAdapter() != null);
        // Groups are tapped from last to first: expanding a group inserts rows below it, so
        // working backwards keeps the positions of the groups not yet tapped unchanged. With three
        // groups after one leading row, the taps hit positions 3, 2, 1.
        for (int g = options.getExpandableListAdapter().getGroupCount(); g > 0; g--) {
            options.performItemClick(null, g, g);
        }
        return options;
    }

    static List<String> groups(ExpandableListView options) {
        List<String> out = new ArrayList<>();
        // Each expanded group has one content row, so group headers sit at odd positions 1, 3, 5
        // and their content at 2, 4, 6.
        for (int i = 1; i < options.getAdapter().getCount(); i += 2) {
            out.add(row(options, i).toString());
        }
        return out;
    }

    static CharSequence row(ExpandableListView options, int position) {
        // Builds a fresh view for the flat position and returns its text with any spans kept.
        return ((TextView) options.getAdapter().getView(position, null, options)).getText();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
