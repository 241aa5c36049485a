/*
 * Progress bar made only from layouts, since its one constructor takes the XML attributes, and set
 * to indeterminate.
 */
package floating.hd.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate circular progress bar, placed in layouts.
 */
public class CircularBarProgress extends ProgressBar {

    public CircularBarProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
