/*
 * SwipeRefreshLayout whose interception of drag gestures can be vetoed by a listener. On each move
 * event, if the listener reports that dragging is not allowed, the layout declines to intercept,
 * so the child keeps the gesture and no pull-to-refresh begins. With no listener set, the base
 * layout decides as usual. The down position and the touch slop are stored but not read in this
 * class.
 */
package floating.hd.player.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SwipeToRefreshDB extends SwipeRefreshLayout {
    public static final String TAG = SwipeToRefreshDB.class.getSimpleName();

    private float downX;
    private float downY;
    private int touchSlop;

    private OnDBSwipeListener swipeListener;

    public SwipeToRefreshDB(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public SwipeToRefreshDB(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = MotionEvent.obtain(ev).getX();
                downY = MotionEvent.obtain(ev).getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // The listener is asked again on every move event, so its answer can change
                // partway through a gesture.
                if (swipeListener != null)
                    if (!swipeListener.isAllowDrag()) return false;
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setOnDBSwipeListener(OnDBSwipeListener mOnDBSwipeListener) {
        this.swipeListener = mOnDBSwipeListener;
    }

    /**
     * Callback that decides, per move event, whether the refresh layout may take over the drag.
     */
    public interface OnDBSwipeListener {
        public boolean isAllowDrag();
    }

}
