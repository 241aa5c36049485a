/*
 * Static helpers for views. One converts density-independent pixels to screen pixels. The other
 * two find a view's top or left offset within the window's content view by adding up the offsets
 * along its chain of parents.
 */
package floating.hd.player.view;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class UtilsView {
    public static int dpToPx(float dps, Resources resources) {

        DisplayMetrics metrics = resources.getDisplayMetrics();
        // At a density of 2.0, 16 dp becomes 32 px. The cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, metrics);
    }

    public static int getRelativeTop(View myView) {

        // The walk stops only at the view whose id is android.R.id.content, so the view must lie
        // inside it.
        if (myView.getId() == android.R.id.content)
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    public static int getRelativeLeft(View myView) {
        if (myView.getId() == android.R.id.content)
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }
}
