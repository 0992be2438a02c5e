package ua.valtevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The screens download in AsyncTasks on real threads: idles the main looper until the condition
 * holds, ten seconds at most.
 */
public final class Await {

    public static void until(BooleanSupplier condition) {
        // 400 rounds with a 25 ms sleep give the ten-second limit. Idling each round lets posted
        // results such as onPostExecute run.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle and check, so a condition met during the final sleep still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * From here on each download runs at once on this thread, and right after its background part
     * every shown list with this id must still count the rows that its adapter counts: a page may
     * reach the adapter only on the main thread, where the list is told (else a ListView throws).
     */
    public static void pagesChecked(int listId) {
        // Replaces the executor for every later task in this test. Each check runs after the
        // background part and before its result is posted.
        ShadowPausedAsyncTask.overrideExecutor(download -> {
            download.run();
            for (String window : WindowManagerGlobal.getInstance().getViewRootNames()) {
                ListView list = WindowManagerGlobal.getInstance().getRootView(window).findViewById(listId);
                if (list != null && list.getAdapter() != null) {
                    assertEquals(list.getCount(), list.getAdapter().getCount());
                }
            }
        });
    }
}
