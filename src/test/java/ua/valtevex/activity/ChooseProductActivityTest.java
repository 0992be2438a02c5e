/*
 * Checks that the products of category 3 load in pages of the size stored in settings and that a
 * row opens its product.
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
import ua.valtevex.liquimolyapp.R;

/** The products of a category, page by page. */
@RunWith(RobolectricTestRunner.class)
public class ChooseProductActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void pagesUntilAShortPage() {
        // Page size 5: the first page fills five rows and the second brings two, the short page
        // that ends at 7 rows.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putInt("products_count", 5).commit();
        // Must run before the activity is built, so every page download is checked for the list
        // and its adapter agreeing.
        Await.pagesChecked(R.id.choose_produc_list);
        ChooseProductActivity products = Robolectric.buildActivity(ChooseProductActivity.class,
                new Intent().putExtra("ID", "3")).setup().get();
        ListView list = products.findViewById(R.id.choose_produc_list);

        Await.until(() -> list.getAdapter() != null && !products.loadingMore);
        // Selecting the last row scrolls to the end, which the screen takes as the request for
        // page 2.
        list.setSelection(list.getAdapter().getCount() - 1);
        Await.until(() -> list.getAdapter().getCount() == 7 && !products.loadingMore);
        assertEquals(2, products.page);

        // Position 6 is the last of the seven rows.
        list.performItemClick(null, 6, 6);
        Intent product = shadowOf(products).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("15", product.getStringExtra("ID"));
    }
}
