/*
 * ViewPager whose swiping can be switched off. When paging is disabled, both touch handling and
 * interception return false, so swipes pass through and pages do not change by touch. Paging
 * starts disabled, since the flag defaults to false until setPagingEnabled(true) is called.
 */
package floating.hd.player.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerDB extends ViewPager {

    private boolean pagingEnabled;

    public ViewPagerDB(Context context) {
        super(context);
    }

    public ViewPagerDB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
