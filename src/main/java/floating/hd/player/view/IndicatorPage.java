/*
 * Contract for a page indicator that attaches to a ViewPager, follows its page changes, lets the
 * current page be set, and refreshes when the pager's pages change.
 */
package floating.hd.player.view;

import android.support.v4.view.ViewPager;

public interface IndicatorPage extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);
    void setCurrentItem(int item);
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    void notifyDataSetChanged();
}
