/*
 * Checks the where-to-buy menu, which has five rows whose pictures are b1 to b5 in order. The
 * first row opens the nearest shops with no SFERA extra, and each other row opens the shops of one
 * kind, passed as SFERA.
 */
package ua.valtevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ua.valtevex.liquimolyapp.R;

/** Where to buy. */
@RunWith(RobolectricTestRunner.class)
public class ShopsCategoryActivityTest {

    @Test
    public void fiveRowsOpenTheMapOrAKind() {
        Activity activity = Robolectric.buildActivity(ShopsCategoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listShopsCategory);
        int[] pictures = {R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4, R.drawable.b5};
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            // Each row view is built fresh, and its picture is traced back to the resource it was
            // created from.
            ImageView image = list.getAdapter().getView(i, null, list).findViewById(R.id.imageChildImage);
            assertEquals(pictures[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }

        list.performItemClick(null, 0, 0);
        Intent nearest = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopsNearestActivity.class.getName(), nearest.getComponent().getClassName());
        // Row 0 carries no SFERA extra at all.
        assertFalse(nearest.hasExtra("SFERA"));
        for (int i = 1; i < 5; i++) {
            list.performItemClick(null, i, i);
            Intent kind = shadowOf(activity).getNextStartedActivity();
            assertEquals(ShopsNoGPSActivity.class.getName(), kind.getComponent().getClassName());
            // SFERA is the row plus 9: row 1 gives 10 and row 4 gives 13. The default of -1 makes
            // a missing extra fail.
            assertEquals(9 + i, kind.getIntExtra("SFERA", -1));
        }
    }
}
