/*
 * Holds one page of YouTube items together with its track adapter, a loading flag and an optional
 * header view. Setting a list pushes it into the adapter when one is attached, notifyData asks
 * that adapter to refresh, selectTrack marks items by id, and onDestroy empties the list.
 */
package floating.hd.player.mObj;

import android.view.View;

import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import floating.hd.player.adapters.adapterDBPlayerTrack;
import floating.hd.player.utils.LogDB;

import java.util.ArrayList;

public class ObjectPage {
    private int pageId;
    private ArrayList<YoutubeObject> listYoutubeObjects;
    private adapterDBPlayerTrack adapterPlayerTrack;
    private boolean loading;
    private View headView;

    public ObjectPage(int id, ArrayList<YoutubeObject> listYoutubeObjects) {
        this.pageId = id;
        this.listYoutubeObjects = listYoutubeObjects;
    }

    /**
     * Page with no items yet; the list stays null until setListYoutubeObjects is called.
     */
    public ObjectPage(int id, boolean isLoading) {
        this.pageId = id;
        this.loading = isLoading;
    }

    public int getId() {
        return pageId;
    }

    public void setId(int id) {
        this.pageId = id;
    }

    public ArrayList<YoutubeObject> getListYoutubeObjects() {
        return listYoutubeObjects;
    }

    /**
     * The order of calls matters: if the adapter is attached later, this method only stores the
     * list and leaves loading unchanged. An empty list sets loading to true and is still passed to
     * the adapter. A null list sets loading to true without touching the adapter. Loading is never
     * set back to false here.
     */
    public void setListYoutubeObjects(ArrayList<YoutubeObject> listYoutubeObjects) {
        this.listYoutubeObjects = listYoutubeObjects;
        if (adapterPlayerTrack != null) {
            if (listYoutubeObjects != null) {
                if (listYoutubeObjects.size() == 0) {
                    loading = true;
                }
                adapterPlayerTrack.setListObjects(listYoutubeObjects, true);
            } else {
                loading = true;
            }
        }
    }

    public View getHeadView() {
        return headView;
    }

    public void setHeadView(View headView) {
        this.headView = headView;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Clears the list in place, so any other holder of the same ArrayList, such as the caller that
     * passed it in, also sees it emptied.
     */
    public void onDestroy() {
        if (listYoutubeObjects != null) {
            listYoutubeObjects.clear();
            listYoutubeObjects = null;
        }
    }

    /**
     * Items whose id matches case-insensitively are selected and all others are deselected, so
     * exactly one item is selected when ids are unique. If an item has a null id, the exception is
     * caught; items before it are updated and items after it stay as they were.
     */
    public void selectTrack(YoutubeObject mYoutubeObject) {
        try {
            if (mYoutubeObject != null && listYoutubeObjects != null && listYoutubeObjects.size() > 0) {
                String id = mYoutubeObject.getId();
                for (YoutubeObject object : listYoutubeObjects) {
                    if (object.getId().equalsIgnoreCase(id)) {
                        object.setSelected(true);
                    } else {
                        object.setSelected(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdapterPlayerTrack(adapterDBPlayerTrack adapterPlayerTrack) {
        this.adapterPlayerTrack = adapterPlayerTrack;
    }

    public void notifyData() {
        LogDB.d("ObjectPage", "========>adapterDBPlayerTrack=" + adapterPlayerTrack);
        if (adapterPlayerTrack != null) {
            adapterPlayerTrack.notifyDataSetChanged();
        }
    }

}
