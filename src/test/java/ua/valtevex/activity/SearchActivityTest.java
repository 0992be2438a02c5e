/*
 * Drives the product search screen against the stub server. It stores a page size of five, types
 * queries, and starts the search both by the button and by the keyboard's search action. After
 * paging to the end it checks how many rows arrived, which product a row holds and what tapping a
 * row starts. The found helper is the shared wait: it reads the activity's loadingMore,
 * allItemsLoaded, pItems and page fields, and needs the list adapter to stay in step with pItems.
 */
package ua.valtevex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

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

/** Search. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void server() {
        // Started once for the class; the searches below read their answers from this server.
        StubServer.start();
    }

    /** Waits for the answer, scrolls to the end of the list and waits for the rest. */
    private static int found(SearchActivity search) {
        ListView list = search.findViewById(R.id.search_list);
        // First wait: no page is loading and the adapter shows exactly the items held in pItems,
        // so the first answer is in.
        Await.until(() -> !search.loadingMore && list.getAdapter() != null
                && list.getAdapter().getCount() == search.pItems.size());
        list.setSelection(list.getAdapter().getCount() - 1);
        // The second wait also requires allItemsLoaded, so the count returned covers every page
        // and not only the first.
        Await.until(() -> search.allItemsLoaded && !search.loadingMore
                && list.getAdapter().getCount() == search.pItems.size());
        return list.getAdapter().getCount();
    }

    @Test
    public void findsByButtonAndByTheKeyboard() {
        // Five products a page: the six matches of the first query fill page 1 with 5 and page 2
        // with 1, which the page assertion checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putInt("products_count", 5).commit();
        Await.pagesChecked(R.id.search_list);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView text = search.findViewById(R.id.search_text);

        text.setText("синтетик");
        search.findViewById(R.id.search_button).performClick();
        assertEquals(6, found(search));
        assertEquals(2, search.page);

        text.setText("10W-40");
        // The same kind of search through the keyboard's search action; a count of 2 shows the
        // previous six results were replaced, not added to.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, found(search));
        assertEquals("4", ((ProductsListItem) ((ListView) search.findViewById(R.id.search_list))
                .getAdapter().getItem(0)).id);

        ((ListView) search.findViewById(R.id.search_list)).performItemClick(null, 1, 1);
        // Tapping position 1 opens the product page for the second row, whose id travels as the ID
        // extra.
        Intent product = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("5", product.getStringExtra("ID"));

        text.setText("нет такого");
        search.findViewById(R.id.search_button).performClick();
        // A query with no match still finishes loading and leaves an empty list.
        assertEquals(0, found(search));
    }
}
