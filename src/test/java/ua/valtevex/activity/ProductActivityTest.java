/*
 * Checks the product screen against StubServer: the shown fields, the favourites button, opening
 * by the selection's LINK extra, and closing for an unknown id.
 */
package ua.valtevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import ua.valtevex.Await;
import ua.valtevex.liquimolyapp.R;

/** The product page. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * parse sets pItem on the background thread before showInterface runs. After the condition
     * holds, Await.until idles the main looper once more, which lets onPostExecute fill the views
     * or finish.
     */
    private static ProductActivity open(String extra, String id) {
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
                new Intent().putExtra(extra, id)).setup().get();
        Await.until(() -> product.pItem != null || product.isFinishing());
        return product;
    }

    private static String text(ProductActivity product, int id) {
        return ((TextView) product.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProductAndAddsItToFavoritesOnce() {
        ProductActivity product = open("ID", "1");
        assertEquals("Моторное масло 5W-30 Синтетик", text(product, R.id.product_name));
        assertEquals("Синтетические масла", text(product, R.id.product_category));
        assertTrue(text(product, R.id.product_info).startsWith("Всесезонное"));
        String articles = text(product, R.id.product_articles);
        // The article codes, the gross weight and a packing name must appear among the joined
        // article lines.
        for (String code : new String[] {"1001", "1004", "1060", "57,00 кг", "Металлическая бочка"}) {
            assertTrue(code, articles.contains(code));
        }

        // The second click must find the id already stored, so the preference holds it only once.
        product.findViewById(R.id.favorite_btn).performClick();
        product.findViewById(R.id.favorite_btn).performClick();
        assertEquals("1;", product.getSharedPreferences("favorites", Context.MODE_PRIVATE)
                .getString("favorite", null));
    }

    @Test
    public void opensByTheSelectionsLink() {
        assertEquals("Трансмиссионное масло 75W-90 Синтетик", text(open("LINK", "6"), R.id.product_name));
    }

    @Test
    public void anUnknownProductClosesTheScreen() {
        // Id 999 must take the error path: the screen finishes and the latest toast is the loading
        // error.
        ProductActivity product = open("ID", "999");
        assertTrue(product.isFinishing());
        assertEquals(product.getString(R.string.error_in_json_message), ShadowToast.getTextOfLatestToast());
    }
}
