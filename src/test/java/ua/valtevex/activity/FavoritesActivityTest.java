/*
 * Checks the favourites screen end to end: it lists the stored ids, opens a product by click, and
 * removes one after a confirmed long press, rewriting the stored string.
 */
package ua.valtevex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import ua.valtevex.Await;
import ua.valtevex.liquimolyapp.R;

/** Favourites. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void listsOpensAndRemoves() {
        SharedPreferences favorites = RuntimeEnvironment.getApplication()
                .getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // Uses the same id-plus-semicolon format that ProductActivity writes; two ids give two
        // rows.
        favorites.edit().putString("favorite", "3;6;").commit();
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.new_items_list);
        Await.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 1, 1);
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("6", product.getStringExtra("ID"));

        // The long-click listener is called directly with position 0, the row for id 3.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Удалить из избранного?", shadowOf(dialog).getMessage().toString());
        // Confirming removes 3 from the list and from the preference, leaving "6;". The row count
        // is awaited because the list update may arrive later.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("6;", favorites.getString("favorite", null));
    }
}
