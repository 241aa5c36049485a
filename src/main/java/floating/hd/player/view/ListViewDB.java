/*
 * ListView that acts as its own scroll listener. It estimates scroll speed from how often the
 * first visible row changes, and it records whether the rows near the end are on screen. When
 * scrolling comes to rest near the end, it asks the listener to show a footer and to load the next
 * page, or to hide the footer when paging is off. A second load is not requested until the caller
 * clears startAddingPage, either directly or through onResetData. When expand is set, it measures
 * every row at full height.
 */
package floating.hd.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewDB extends ListView implements AbsListView.OnScrollListener {
    public static final String TAG = ListViewDB.class.getSimpleName();

    private long scrollInterval;
    private int lastFirstVisibleItem = 0;
    private long lastScrollTime = 0;
    /**
     * Estimated rows per second, updated only when the first visible row changes.
     */
    private double scrollSpeed = 0;

    /**
     * Whether another page may be requested; this decides whether the footer is shown or hidden.
     */
    private boolean allowAddPage;
    /**
     * Set when a load is requested and never cleared here, so the caller must set it false after
     * the page arrives or no further load is asked for.
     */
    private boolean startAddingPage;
    private int currentPage;
    /**
     * Recomputed on every onScroll call and read when scrolling goes idle.
     */
    private boolean reachedEnd;
    private boolean expand;

    private OnDBListViewListener listener;

    public ListViewDB(Context context) {
        super(context);
        setupScrollListener();
    }

    public ListViewDB(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScrollListener();
    }

    public ListViewDB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupScrollListener();
    }

    /**
     * Paging and speed tracking both depend on this self-registration, so another OnScrollListener
     * set later would turn them off.
     */
    private void setupScrollListener() {
        this.setOnScrollListener(this);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading is asked for only once a fling or drag has finished near the end.
        if (scrollState == SCROLL_STATE_IDLE && listener != null && reachedEnd)
            updateFooterView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (lastFirstVisibleItem != firstVisibleItem) {
            long currentTime = System.currentTimeMillis();
            // Dividing 1000 ms by the gap gives rows per second: a 250 ms gap yields 4.0. On the
            // first change lastScrollTime is still 0, so the gap is the full clock value and the
            // speed comes out near zero.
            scrollInterval = currentTime - lastScrollTime;
            scrollSpeed = 1.0 / scrollInterval * 1000;
            lastFirstVisibleItem = firstVisibleItem;
            lastScrollTime = currentTime;
        }
        // The end counts as reached one row early. For example, 20 rows with 15 first and 4
        // visible gives 19 >= 19, which is true. An empty list never counts as at the end.
        reachedEnd = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
    }


    public void setOnDBListViewListener(OnDBListViewListener mOnDBListViewListener) {
        this.listener = mOnDBListViewListener;
    }

    /**
     * Does nothing without an adapter. The footer is shown on every idle at the end, but the load
     * callback fires only while no load is pending.
     */
    private void updateFooterView() {
        if (getAdapter() == null) {
            return;
        } else {
            if (allowAddPage) {
                if (listener != null) listener.showFooterView();
                if (!startAddingPage) {
                    startAddingPage = true;
                    if (listener != null) listener.onLoadNextPlaceObject();
                }
            } else {
                if (listener != null) listener.hideFooterView();
            }
        }
    }

    public boolean isAllowAddPage() {
        return allowAddPage;
    }

    public void setAllowAddPage(boolean isAllowAddPage) {
        this.allowAddPage = isAllowAddPage;
    }

    public boolean isStartAddingPage() {
        return startAddingPage;
    }

    public void setStartAddingPage(boolean isStartAddingPage) {
        this.startAddingPage = isStartAddingPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Returns the paging state to its initial values, so a later load is blocked until
     * allowAddPage is set true again.
     */
    public void onResetData(boolean isResetAdapter) {
        currentPage = 0;
        allowAddPage = false;
        startAddingPage = false;
        if (isResetAdapter) setAdapter(null);
    }

    public double getScrollSpeed() {
        return scrollSpeed;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expand) {
            // The size is shifted right by two bits so it fits beside the mode bits that
            // MeasureSpec keeps in the top two bits. With AT_MOST, this lets the list grow to the
            // height of all its rows.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Writes the measured height into the layout params so the parent lays the list out at
            // that full height.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public interface OnDBListViewListener {
        void onLoadNextPlaceObject();

        void showFooterView();

        void hideFooterView();
    }
}
