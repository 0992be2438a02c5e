/*
 * Checks the nearest-shops screen. It waits for a location, loads the shops within the saved
 * radius from the stub server and lists them nearest first, a page at a time, with a button that
 * shows them on a map. The other tests cover location switched off, where the screen asks to turn
 * it on and closes on refusal, and no location within 21 seconds, where it closes after a notice.
 * Shared helpers return the shadow location manager, send a GPS position and return the loaded
 * list, and read the text rows inside the map fragment.
 */
package ua.valtevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.valtevex.activity.ShopsNoGPSActivityTest.loaded;
import static ua.valtevex.activity.ShopsNoGPSActivityTest.next;
import static ua.valtevex.activity.ShopsNoGPSActivityTest.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import stubserver.StubServer;
import ua.valtevex.Await;
import ua.valtevex.liquimolyapp.MapActivity;
import ua.valtevex.liquimolyapp.R;

/** The nearest shops. */
@RunWith(RobolectricTestRunner.class)
public class ShopsNearestActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void shopsWithinTheRadiusNearestFirstPagedThenOnTheMap() {
        // Two shops a page and a 10 km radius: the five shops inside it come as three pages of 2,
        // 2 and 1, which scrollToEnd walks through.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putInt("shops_count", 2).putInt("radius", 10).commit();
        Await.pagesChecked(R.id.nearest_shops_list);
        Activity activity = ShopsNoGPSActivityTest.whereToBuy(0);
        ListView list = fix(activity);
        // scrollToEnd stops once 5 rows are there. They must be sorted by distance, with the 9.5
        // km dealer last, still inside the 10 km radius.
        ShopsNoGPSActivityTest.scrollToEnd(list, 5);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(text(list, i, R.id.shop_category) + " " + text(list, i, R.id.shop_distance));
        }
        assertEquals(List.of("Магазин \"Мотор-Плюс\" 0.4 км", "Интернет-магазин \"АвтоМаркет\" 2.5 км",
                "СТО \"Ремонт-Сервис\" 3.9 км", "Магазин \"Автодеталь\" 5.1 км", "Дилер \"Центр\" 9.5 км"), rows);

        activity.findViewById(R.id.show_map).performClick();
        List<String> markers = lines(next(MapActivity.class, activity));
        // The map gets one line per shop plus one for the current location: 5 + 1 = 6.
        assertEquals(6, markers.size()); // the shops and the current location
        // The fifth line is the fifth row's text without its distance.
        assertEquals(rows.get(4).replace(" 9.5 км", ""), markers.get(4));
    }

    @Test
    public void locationOffAsksToTurnItOn() {
        // Location is switched off before the screen opens; the latest dialog must then ask to
        // turn it on.
        locations().setLocationEnabled(false);
        Activity activity = ShopsNoGPSActivityTest.whereToBuy(0);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("включите"));
        // Declining with the negative button, then idling the main looper so posted work runs,
        // finishes the screen.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noFixIn21SecondsTellsSoAndCloses() {
        Activity activity = ShopsNoGPSActivityTest.whereToBuy(0);
        // No location is sent. Advancing the main looper clock by 21 seconds lets the screen's
        // wait run out, and the dialog that follows says the location could not be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Местоположение определить не удалось"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    public static ShadowLocationManager locations() {
        // The shadow of the application's location manager, used to switch location off and to
        // send positions.
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    /** Sends a GPS fix in the city centre; the list once it has loaded. */
    static ListView fix(Activity nearest) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.4501);
        fix.setLongitude(30.5234);
        fix.setTime(System.currentTimeMillis());
        // Posting the position through the shadow manager hands it to the screen, after which the
        // list is awaited.
        locations().simulateLocation(fix);
        return loaded(nearest);
    }

    /** The stand-in map's lines: marker titles and routes. */
    public static List<String> lines(Activity map) {
        ViewGroup lines = mapLines(map);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            out.add(((TextView) lines.getChildAt(i)).getText().toString());
        }
        return out;
    }

    public static ViewGroup mapLines(Activity map) {
        // The map fragment's root view holds, as its first child, the group whose children are the
        // text rows read by lines.
        ViewGroup view = (ViewGroup) map.getFragmentManager().findFragmentById(R.id.map).getView();
        return (ViewGroup) view.getChildAt(0);
    }
}
