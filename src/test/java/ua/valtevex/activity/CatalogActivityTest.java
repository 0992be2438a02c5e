/*
 * Robolectric tests of the catalogue screen against StubServer. One checks the groups and where
 * clicks lead; the other checks that a missing server closes the screen with the error toast. The
 * server is started once per class, so the test that stops it restarts it in finally for the rest.
 */
package ua.valtevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import ua.valtevex.Await;
import ua.valtevex.catalogData.CatalogItem;
import ua.valtevex.liquimolyapp.R;

/** The catalogue. */
@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void categoriesOpenTheirProducts() {
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        ExpandableListView list = catalog.findViewById(R.id.catalogListView);
        // The test treats the adapter's appearance as the end of loading.
        Await.until(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(4, adapter.getGroupCount());
        assertEquals("Моторные масла", ((CatalogItem) adapter.getGroup(0)).name);
        assertEquals(2, adapter.getChildrenCount(0));

        // Flat positions count group rows plus the child rows of expanded groups, so one position
        // can mean a different row before and after group 0 is expanded. Position 1 here and
        // position 2 after expanding must each open the product list with the expected id.
        list.performItemClick(null, 1, 1);
        assertEquals("2", started(catalog).getStringExtra("ID"));
        list.performItemClick(null, 0, 0);
        assertTrue(list.isGroupExpanded(0));
        list.performItemClick(null, 2, 2);
        assertEquals("12", started(catalog).getStringExtra("ID"));
    }

    @Test
    public void noAnswerClosesTheScreen() {
        StubServer.stop();
        try {
            CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
            Await.until(catalog::isFinishing);
            assertEquals(catalog.getString(R.string.error_in_json_message), ShadowToast.getTextOfLatestToast());
        } finally {
            StubServer.start();
        }
    }

    /**
     * Pops the next started intent, so each call checks the latest click, and requires it to
     * target ChooseProductActivity.
     */
    private static Intent started(CatalogActivity catalog) {
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ChooseProductActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
