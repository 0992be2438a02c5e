/*
 * Checks that each menu button starts its section and that an ID extra opens the product screen at
 * once; no server is needed.
 */
package ua.valtevex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ua.valtevex.liquimolyapp.R;

/** The main menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void eachButtonOpensItsSection() {
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The two arrays are paired by index: button i must start sections[i].
        int[] buttons = {R.id.menu_catalog, R.id.menu_selection, R.id.menu_new, R.id.menu_search,
                R.id.menu_favorites, R.id.menu_shops, R.id.menu_settings};
        Class<?>[] sections = {CatalogActivity.class, SelectionActivity.class, NewItemsActivity.class,
                SearchActivity.class, FavoritesActivity.class, ShopsCategoryActivity.class,
                SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each check sees only this
            // click's activity.
            menu.findViewById(buttons[i]).performClick();
            assertEquals(sections[i].getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aPushedIdOpensTheProduct() {
        // The same extra a push notification carries; MenuActivity forwards it in onCreate during
        // setup.
        Intent push = new Intent().putExtra("ID", "12");
        Activity menu = Robolectric.buildActivity(MenuActivity.class, push).setup().get();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("12", started.getStringExtra("ID"));
    }
}
