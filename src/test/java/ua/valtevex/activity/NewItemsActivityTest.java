/*
 * Checks that the new products screen keeps loading pages until an empty one, and keeps the items
 * in order.
 */
package ua.valtevex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import ua.valtevex.Await;
import ua.valtevex.chooseProductData.ProductsListItem;
import ua.valtevex.liquimolyapp.R;

/** New products. */
@RunWith(RobolectricTestRunner.class)
public class NewItemsActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void listsTheNewProductsPageByPage() {
        // Page size 2 with four new products on the server: pages 1 and 2 are full and page 3 is
        // empty.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putInt("products_count", 2).commit();
        // Installed before the activity is built, so every page is checked as it arrives.
        Await.pagesChecked(R.id.new_items_list);
        NewItemsActivity items = Robolectric.buildActivity(NewItemsActivity.class).setup().get();
        ListView list = items.findViewById(R.id.new_items_list);

        // Two full pages, then the empty third one ends the list.
        Await.until(() -> items.allItemsLoaded && !items.loadingMore);
        // page counts the empty page too, so four items end at 3.
        assertEquals(3, items.page);
        StringBuilder ids = new StringBuilder();
        for (ProductsListItem item : items.pItems) {
            ids.append(item.id).append(' ');
        }
        // Ids in list order, each followed by a space.
        assertEquals("3 6 11 16 ", ids.toString());
        assertEquals(4, list.getAdapter().getCount());

        // Position 1 is the second item, id 6.
        list.performItemClick(null, 1, 1);
        Intent product = shadowOf(items).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("6", product.getStringExtra("ID"));
    }
}
