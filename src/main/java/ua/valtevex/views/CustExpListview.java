/*
 * Makes an ExpandableListView that ignores the size limits its parent passes in and measures
 * itself under fixed caps.
 */
package ua.valtevex.views;

import android.content.Context;
import android.widget.ExpandableListView;

public class CustExpListview extends ExpandableListView {
     int intGroupPosition, intChildPosition, intGroupid;

     public CustExpListview(Context context) {
          super(context);
     }

     @Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          // Both specs are AT_MOST, so the list may come out smaller than 960 by 600 pixels but
          // never larger.
          super.onMeasure(MeasureSpec.makeMeasureSpec(960, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(600, MeasureSpec.AT_MOST));
     }
}
