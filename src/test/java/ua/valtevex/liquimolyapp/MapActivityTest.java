/*
 * Tests the route screen. From a shop page reached through the nearest-shops list, the route
 * button opens MapActivity, which lists the shop, an untitled marker and a three-point route built
 * from StubServer's answers. Tapping the shop's line opens that shop's page again, without
 * distance. With location turned off, the same button ends in a GPS alert.
 */
package ua.valtevex.liquimolyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import ua.valtevex.Await;
import ua.valtevex.activity.ShopNewActivity;
import ua.valtevex.activity.ShopNewActivityTest;
import ua.valtevex.activity.ShopsNoGPSActivityTest;
import ua.valtevex.activity.ShopsNearestActivityTest;

/** The map. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * All tests of the class share one server, and start() returns at once if it is already
     * running.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void routeFromHereToTheShopAndBackToItsPage() {
        Activity shop = ShopNewActivityTest.nearestShop(2);
        shop.findViewById(R.id.trace_btn).performClick();
        Activity map = ShopsNoGPSActivityTest.next(MapActivity.class, shop);
        // The lines appear once the shop and its route have loaded, so the test waits until all
        // three are there.
        Await.until(() -> ShopsNearestActivityTest.lines(map).size() == 3);
        assertEquals(List.of("СТО \"Ремонт-Сервис\"", "", "Маршрут: 3 точек"), ShopsNearestActivityTest.lines(map));

        ShopsNearestActivityTest.mapLines(map).getChildAt(0).performClick();
        Intent page = shadowOf(map).getNextStartedActivity();
        assertEquals(ShopNewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("ITEM", -1));
        assertFalse(page.getBooleanExtra("SHOW_DIST", true));
    }

    @Test
    public void locationTurnedOffShowsTheGpsAlert() {
        Activity shop = ShopNewActivityTest.nearestShop(0);
        ShopsNearestActivityTest.locations().setLocationEnabled(false);
        shop.findViewById(R.id.trace_btn).performClick();
        ShopsNoGPSActivityTest.next(MapActivity.class, shop);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("включите GPS"));
    }
}
