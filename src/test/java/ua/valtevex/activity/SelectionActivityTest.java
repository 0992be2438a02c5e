/*
 * Walks the four-step oil selection (categories, makes, models, types) from the menu to the result
 * tables and then the product page, with the stub server answering each step. State lives in the
 * static Data holder: its stage counts the steps reached and its data keeps one map per step. Each
 * test therefore resets both before opening the activity from the menu. The helpers check the
 * action bar title while reading the rows, fetch a row's picture, and tap a row and then wait for
 * the stage it should reach. The second test makes requests fail and checks that the step is kept,
 * and that the first step closes the activity when the server is down.
 */
package ua.valtevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import ua.valtevex.Await;
import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.Request;

/** The oil selection, from the menu to the recommended product. */
@RunWith(RobolectricTestRunner.class)
public class SelectionActivityTest {
    /**
     * Rebuilt before each test by openFromTheMenu; the one list view's rows are replaced at each
     * step.
     */
    private SelectionActivity activity;
    private ListView list;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void openFromTheMenu() {
        // Data is static and outlives a test, so stage and data are cleared first; otherwise the
        // activity would start from the previous test's step.
        Data.setStage(0);
        Data.setData(null);
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.menu_selection).performClick();
        // Built from the intent the menu button started, so the activity gets the extras the menu
        // passes.
        activity = Robolectric.buildActivity(SelectionActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.listview);
        // Stage 1 is awaited before any tap, so the first step's rows are in the adapter.
        Await.until(() -> Data.getStage() == 1);
    }

    /**
     * Checks the action bar title for the current step and returns the adapter's items in order,
     * so steps can be compared by content.
     */
    private List<Object> shown(String title) {
        assertEquals(title, activity.getActionBar().getTitle());
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(list.getAdapter().getItem(i));
        return rows;
    }

    private ImageView image(int row) {
        // Builds a fresh row view rather than reading an on-screen child, so it also works for
        // rows scrolled out of sight.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.imageChildImage);
    }

    private void tap(int row, int stage) {
        // After the click, waits until Data's stage equals the expected step; for example tap(1,
        // 2) on the categories ends with the makes at stage 2.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Await.until(() -> Data.getStage() == stage);
    }

    /** A low screen, so that two rows scroll and Back has a position to restore. */
    @Test
    @Config(qualifiers = "h120dp")
    public void fourStepsToTheRecommendedProduct() {
        List<Object> categories = Arrays.asList("Легковые автомобили", "Грузовые автомобили");
        assertEquals(categories, shown("Категории"));
        assertEquals(R.drawable.p1, shadowOf(image(0).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.p2, shadowOf(image(1).getDrawable()).getCreatedFromResId());
        // On the 120dp-high screen, selecting row 1 pushes the first visible row partly above the
        // top, so its top goes negative; that offset is saved to compare after Back.
        list.setSelection(1);
        Await.until(() -> list.getChildAt(0).getTop() < 0);
        int top = list.getChildAt(0).getTop();
        tap(1, 2);
        List<Object> trucks = shown("Марки");
        // Back returns to the categories, and the list must come back at the same scroll offset,
        // not at the top.
        activity.onBackPressed();
        Await.until(() -> list.getChildAt(0) != null);
        assertEquals(categories, shown("Категории"));
        assertEquals(top, list.getChildAt(0).getTop());
        // A failed picture drops its link; hold the loading while the link is read.
        ImageLoader.getInstance().pause();
        // The stage is again 2: choosing cars after going back replaces the make list instead of
        // adding a step.
        tap(0, 2);
        List<Object> makes = shown("Марки");
        assertEquals(2, makes.size());
        assertNotEquals(trucks, makes);
        assertEquals(5, Data.getData().size()); // a slot a step, however often it is taken again
        // The site root is BASE_URL up to and including its last slash; a base ending in /a/b
        // keeps everything up to /a/.
        String site = Request.BASE_URL.substring(0, Request.BASE_URL.lastIndexOf('/') + 1);
        // With the loader paused, the second make's picture is still queued, so its URI can be
        // read; it must lie in the makes big folder, with the space encoded as %20.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(image(1)).startsWith(site + "makes%20big/"));
        ImageLoader.getInstance().resume();
        tap(0, 3);
        List<Object> models = shown("Модели");
        tap(0, 4);
        List<Object> types = shown("Типы");
        // Choosing the second type ends the selection by starting an activity instead of moving to
        // a further stage, so the wait is for a started intent.
        list.performItemClick(null, 1, 1);
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // ResultActivity is built from the intent the selection started, so the tables depend on
        // what that intent carries.
        Activity result = Robolectric.buildActivity(ResultActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ExpandableListView tables = result.findViewById(R.id.exListView);
        ExpandableListAdapter adapter = tables.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        // Each group becomes one string: its header, then each child joined with "; ". Children
        // with a title view give title plus value. Children without one are read from
        // imageChildText.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            StringBuilder s = new StringBuilder(((TextView) adapter.getGroupView(g, true, null, tables)).getText());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, tables);
                TextView title = row.findViewById(R.id.textChildTitle);
                s.append(title == null ? "; " + ((TextView) row.findViewById(R.id.imageChildText)).getText()
                        : "; " + title.getText() + " " + ((TextView) row.findViewById(R.id.textChildValue)).getText());
            }
            shown.add(s.toString());
        }
        // The first group echoes the four choices, built from the lists captured at each step. The
        // other two list the engine and gearbox recommendations.
        assertEquals(Arrays.asList(
                "Автомобиль; Категория Легковые автомобили; Марка " + makes.get(0) + "; Модель " + models.get(0)
                        + "; Тип " + types.get(1),
                "Двигатель; Объём заправки 4,3 л; Интервал замены 15 000 км / 12 мес.; Моторное масло 5W-30 Синтетик;"
                        + " Моторное масло 0W-20 Синтетик Лонгтайм; Присадка в моторное масло антифрикционная",
                "Автоматическая коробка передач; Объём заправки 7,5 л; Интервал замены 60 000 км;"
                        + " Масло для АКПП ATF III"),
                shown);

        // A child has a flat position only once its group is expanded. In group 1, children 0 and
        // 1 are the volume and interval, so child 3 is the second oil, the one whose name is
        // checked below.
        tables.expandGroup(1);
        long child = ExpandableListView.getPackedPositionForChild(1, 3);
        tables.performItemClick(null, tables.getFlatListPosition(child), 0);
        Intent product = shadowOf(result).getNextStartedActivity();
        // The product is passed as the LINK extra, here 3. The product page fills its name later,
        // hence the wait for non-empty text.
        assertEquals("3", product.getStringExtra("LINK"));
        Activity page = Robolectric.buildActivity(ProductActivity.class, product).setup().get();
        TextView name = page.findViewById(R.id.product_name);
        Await.until(() -> name.getText().length() > 0);
        assertEquals("Моторное масло 0W-20 Синтетик Лонгтайм", name.getText().toString());
    }

    @Test
    public void aFailedRequestKeepsTheStepAndClosesTheFirst() {
        tap(0, 2);
        List<Object> makes = shown("Марки");
        Data.getData(1).put((String) makes.get(0), "unknown"); // a make the site does not know
        // Tapping that make asks the server for an id it does not know, and the error toast for a
        // bad answer must follow.
        list.performItemClick(null, 0, 0);
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_in_json_message), ShadowToast.getTextOfLatestToast());
        // The failed request leaves the stage at 2, the same makes on screen and the activity
        // open.
        assertEquals(2, (int) Data.getStage());
        assertEquals(makes, shown("Марки"));
        assertFalse(activity.isFinishing());

        tap(1, 3);
        tap(0, 4);
        List<Object> types = shown("Типы");
        Data.getData(3).put((String) types.get(0), "unknown"); // no recommendation for it
        list.performItemClick(null, 0, 0);
        // The second toast marks the second failure; the stage stays at 4 and no result activity
        // is started.
        Await.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(4, (int) Data.getStage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the server stopped, a fresh selection at stage 0 cannot load its first step and
        // must finish itself. The finally block restarts the server so the other test in the class
        // still reaches it.
        StubServer.stop();
        try {
            Data.setStage(0);
            Data.setData(null);
            SelectionActivity first = Robolectric.buildActivity(SelectionActivity.class).setup().get();
            Await.until(first::isFinishing);
        } finally {
            StubServer.start();
        }
    }
}
