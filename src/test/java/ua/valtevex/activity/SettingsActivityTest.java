/*
 * Checks the settings screen: three number fields for products per page, shops per page and search
 * radius, saved by one button into the settings preferences. Values from 5 to 100 are stored, a
 * confirmation toast is shown and the screen closes. An empty or out-of-range field stores nothing
 * and keeps the screen open. The third test opens the about screen from the settings and reads its
 * name and version.
 */
package ua.valtevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ua.valtevex.liquimolyapp.R;

/** Settings and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Fills the three fields in the order products, shops, radius and presses save; callers read
     * the outcome from the preferences and the latest toast.
     */
    private static void enter(Activity settings, String products, String shops, String radius) {
        ((EditText) settings.findViewById(R.id.numberPicker1)).setText(products);
        ((EditText) settings.findViewById(R.id.numberPicker2)).setText(shops);
        ((EditText) settings.findViewById(R.id.numberPicker3)).setText(radius);
        settings.findViewById(R.id.button2).performClick();
    }

    @Test
    public void savesThreeValuesInRange() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With nothing saved yet, the product and radius fields start at 20.
        assertEquals("20", ((EditText) settings.findViewById(R.id.numberPicker1)).getText().toString());
        assertEquals("20", ((EditText) settings.findViewById(R.id.numberPicker3)).getText().toString());

        // Both ends of the range are accepted: 5 and 100 are the bounds the error message names.
        enter(settings, "5", "100", "35");

        SharedPreferences preferences = settings.getSharedPreferences("settings", Context.MODE_PRIVATE);
        assertEquals(5, preferences.getInt("products_count", 0));
        assertEquals(100, preferences.getInt("shops_count", 0));
        assertEquals(35, preferences.getInt("radius", 0));
        assertEquals("Изменения были сохранены", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void emptyOrOutOfRangeStoresNothing() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences preferences = settings.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Each row breaks one field while the others stay valid: an empty products value, shops
        // below 5 (4), and a radius above 100 (101).
        String[][] inputs = {{"", "10", "10"}, {"10", "4", "10"}, {"10", "10", "101"}};
        for (String[] input : inputs) {
            // Reset each round so the message checked comes from that input alone.
            ShadowToast.reset();
            enter(settings, input[0], input[1], input[2]);
            assertEquals("Вводимые значения должны быть в диапазоне от 5 до 100",
                    ShadowToast.getTextOfLatestToast());
        }
        // None of the three attempts wrote products_count, and the screen is still open.
        assertFalse(preferences.contains("products_count"));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.button1).performClick();
        Activity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(settings.getString(R.string.app_name),
                ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        // The version text only has to contain the digit 7.
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().contains("7"));
    }
}
