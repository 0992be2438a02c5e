/*
 * Checks the shop-by-kind screens, reached from the menu through the where-to-buy list, with the
 * stub server answering. It covers regions that lead to retail shops without distances, web shops
 * in their own row layout, and dealers loaded page by page. The static helpers drive the
 * navigation that the other shop tests reuse. whereToBuy clears the shared shop, region and
 * location data and opens a kind. next builds the activity the last one started, loaded waits for
 * the list adapter, scrollToEnd pages to a row count, and text reads one view in a row.
 */
package ua.valtevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import ua.valtevex.Await;
import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.R;

/** Shops by kind. */
@RunWith(RobolectricTestRunner.class)
public class ShopsNoGPSActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void retailShopsOfARegionWithoutDistancesOpenTheirPage() {
        // Row 1 of the kinds opens a list of regions first; position 1 is the second region.
        ListView regions = loaded(whereToBuy(1));
        assertEquals(2, regions.getCount());
        assertEquals("Киевская область", text(regions, 1, R.id.shop_adress));

        regions.performItemClick(null, 0, 0);
        // Picking a region opens the same list screen used for the nearest shops, here without
        // distances.
        Activity shops = next(ShopsNearestActivity.class, (Activity) regions.getContext());
        ListView list = loaded(shops);
        assertEquals(2, list.getCount());
        assertEquals("Магазин \"Автодеталь\"", text(list, 1, R.id.shop_category));
        // For shops of a region, the distance text is empty rather than hidden.
        assertEquals("", text(list, 1, R.id.shop_distance));

        list.performItemClick(null, 1, 1);
        Activity shop = next(ShopNewActivity.class, shops);
        // The default given is true, so reading false shows the intent carries SHOW_DIST as false.
        assertFalse(shop.getIntent().getBooleanExtra("SHOW_DIST", true));
        assertEquals("Киев, просп. Победы, 40", ((TextView) shop.findViewById(R.id.shop_adress)).getText().toString());
    }

    @Test
    public void webShopsUseTheirOwnRows() {
        // Row 3 lists web shops: the name sits in the address view, the type in the category view,
        // and the row has no distance view at all.
        ListView list = loaded(whereToBuy(3));
        assertEquals("АвтоМаркет", text(list, 0, R.id.shop_adress));
        assertEquals("Интернет-магазин", text(list, 0, R.id.shop_category));
        assertNull(list.getAdapter().getView(0, null, list).findViewById(R.id.shop_distance));
    }

    @Test
    public void dealersComePageByPage() {
        // One shop a page: the two dealers need two pages, the second reached by scrolling.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putInt("shops_count", 1).commit();
        Await.pagesChecked(R.id.nearest_shops_list);
        ListView list = loaded(whereToBuy(4));
        scrollToEnd(list, 2);
        assertEquals(2, list.getCount());
        assertEquals("Дилер \"Центр\"", text(list, 0, R.id.shop_category));
        assertEquals("Дилер \"Запад\"", text(list, 1, R.id.shop_category));
        list.performItemClick(null, 1, 1);
        // ITEM is the tapped position: 1 for the second dealer.
        assertEquals(1, next(ShopNewActivity.class, (Activity) list.getContext()).getIntent().getIntExtra("ITEM", -1));
    }

    /** Menu → "where to buy" → the given row: the screen it opens. */
    static Activity whereToBuy(int row) {
        // Data is static and shared by the shop screens; clearing it first stops shops, regions or
        // a location left by an earlier test from showing instead of the server's answer.
        Data.setShops(null);
        Data.setRegions(null);
        Data.setLocation(null);
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.menu_shops).performClick();
        Activity kinds = next(ShopsCategoryActivity.class, menu);
        ((ListView) kinds.findViewById(R.id.listShopsCategory)).performItemClick(null, row, row);
        // Row 0 opens the nearest screen; every other row opens a screen of one kind.
        return next(row == 0 ? ShopsNearestActivity.class : ShopsNoGPSActivity.class, kinds);
    }

    static ListView loaded(Activity activity) {
        ListView list = activity.findViewById(R.id.nearest_shops_list);
        // Waits until the list has an adapter; callers then read rows from it.
        Await.until(() -> list.getAdapter() != null);
        return list;
    }

    /** Scrolls to the last row, while no page is loading, until n rows are there. */
    static void scrollToEnd(ListView list, int n) {
        // Await.until repeats this check. While the latest dialog is showing, taken here as a page
        // loading, it returns false. Once n rows exist it returns true. Otherwise it selects the
        // last row, which starts the next page.
        Await.until(() -> {
            if (ShadowDialog.getLatestDialog().isShowing()) {
                return false;
            }
            if (list.getCount() >= n) {
                return true;
            }
            list.setSelection(list.getCount() - 1);
            return false;
        });
    }

    static String text(ListView list, int row, int id) {
        // Builds a fresh row view, so rows scrolled out of sight can be read too.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    public static Activity next(Class<? extends Activity> cls, Activity from) {
        // Takes the next intent started by from, so each call uses up one started activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built from the real intent, so the new screen gets the extras the previous one passed.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
