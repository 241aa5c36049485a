/*
 * Base list adapter that reports the size and items of mListObjects, uses each row's position as
 * its id, and routes getView to the subclass's getNormalView. setListObjects swaps the backing
 * list and refreshes the view only when asked.
 */
package floating.hd.player.classabt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base list adapter over mListObjects. Every row comes from getNormalView.
 */
public abstract class BaseAdapterDB extends BaseAdapter {
    protected Context mContext;
    protected ArrayList<?> mListObjects;

    public BaseAdapterDB(Context mContext, ArrayList<?> listObjects) {
        this.mContext = mContext;
        this.mListObjects = listObjects;
    }

    /**
     * With isNotify false the list is swapped silently, and the caller must call
     * notifyDataSetChanged before the view reads it again.
     */
    public void setListObjects(ArrayList<?> listObjects, boolean isNotify) {
        this.mListObjects = listObjects;
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // mListObjects must not be null while the adapter is attached, since the count is read
        // from it directly.
        return mListObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mListObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id no longer names the same item once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getNormalView(position, convertView, parent);
    }

    public abstract View getNormalView(int position, View convertView, ViewGroup parent);

    public abstract View getAnimatedView(int position, View convertView, ViewGroup parent);
}
