/*
 * Playlist model with a numeric id, a name, the loaded track objects and a separate list of track
 * ids. Lookups, existence checks and removals compare ids case-insensitively and stop at the first
 * match. toJson serializes the id, the name and the ids of the loaded objects, and isLimitSong
 * caps the list at Constants.MAX_PLAY_SONG.
 */
package floating.hd.player.mObj;

import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import floating.hd.player.constants.Constants;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectPlaylist {
    private static final String TAG = ObjectPlaylist.class.getSimpleName();
    private long playlistId;
    private String playlistName;
    private ArrayList<String> listTrackIds;
    private ArrayList<YoutubeObject> listTrackObjects;

    /**
     * Only this constructor creates the track list. With the other two it stays null, and
     * addTrackObject does nothing until setListTrackObjects supplies a list.
     */
    public ObjectPlaylist(long id, String name) {
        this.playlistId = id;
        this.playlistName = name;
        this.listTrackObjects = new ArrayList<>();
    }

    public ObjectPlaylist(String name) {
        this.playlistName = name;
    }

    public ObjectPlaylist() {

    }

    public long getId() {
        return playlistId;
    }

    public void setId(long id) {
        this.playlistId = id;
    }

    public String getName() {
        return playlistName;
    }

    public void setName(String name) {
        this.playlistName = name;
    }


    public ArrayList<YoutubeObject> getListTrackObjects() {
        return listTrackObjects;
    }

    public void setListTrackObjects(ArrayList<YoutubeObject> listTrackObjects) {
        this.listTrackObjects = listTrackObjects;
    }

    public ArrayList<String> getListTrackIds() {
        return listTrackIds;
    }

    public void setListTrackIds(ArrayList<String> listTrackIds) {
        this.listTrackIds = listTrackIds;
    }

    /**
     * Appends without checking for duplicates; isSongAlreadyExited provides that test.
     */
    public void addTrackObject(YoutubeObject mTrackObject) {
        if (listTrackObjects != null && mTrackObject != null) {
            listTrackObjects.add(mTrackObject);
        }
    }

    /**
     * Removes the first object and the first id that match the given track's id. The id list is
     * scanned only when the object list is non-empty, so an id is not removed while no objects are
     * loaded.
     */
    public void removeTrackObject(YoutubeObject mTrackObject) {
        if (listTrackObjects != null && listTrackObjects.size() > 0 && mTrackObject != null) {
            Iterator<YoutubeObject> iterator = listTrackObjects.iterator();
            while (iterator.hasNext()) {
                YoutubeObject mTrackObject1 = iterator.next();
                if (mTrackObject1.getId().equalsIgnoreCase(mTrackObject.getId())) {
                    iterator.remove();
                    break;
                }
            }
            if (listTrackIds != null && listTrackIds.size() > 0) {
                Iterator<String> iterator1 = listTrackIds.iterator();
                while (iterator1.hasNext()) {
                    String trackId = iterator1.next();
                    if (trackId.equalsIgnoreCase(mTrackObject.getId())) {
                        iterator1.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Unlike the overload taking an object, this removes only from the track objects and leaves
     * listTrackIds unchanged.
     */
    public void removeTrackObject(String id) {
        if (listTrackObjects != null && listTrackObjects.size() > 0) {
            Iterator<YoutubeObject> iterator = listTrackObjects.iterator();
            while (iterator.hasNext()) {
                YoutubeObject mTrackObject1 = iterator.next();
                if (mTrackObject1.getId().equalsIgnoreCase(id)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Returns the first case-insensitive id match. A null or empty list, or no match, gives null.
     */
    public YoutubeObject getTrackObject(String id) {
        if (listTrackObjects != null && listTrackObjects.size() > 0) {
            Iterator<YoutubeObject> iterator = listTrackObjects.iterator();
            while (iterator.hasNext()) {
                YoutubeObject mTrackObject1 = iterator.next();
                if (mTrackObject1.getId().equalsIgnoreCase(id)) {
                    return mTrackObject1;
                }
            }
        }
        return null;
    }

    public boolean isSongAlreadyExited(String id) {
        if (listTrackObjects != null && listTrackObjects.size() > 0) {
            Iterator<YoutubeObject> iterator = listTrackObjects.iterator();
            while (iterator.hasNext()) {
                YoutubeObject mTrackObject1 = iterator.next();
                if (mTrackObject1.getId().equalsIgnoreCase(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The ids come from listTrackObjects, not listTrackIds, so a playlist with no loaded objects
     * writes an empty "datas" array. For example, id 3 named Rock with tracks a and b gives
     * {"playlistId":3,"name":"Rock","datas":["a","b"]}. Any exception returns null instead of a
     * partial object.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("playlistId", playlistId);
            jsonObject.put("name", playlistName);
            JSONArray jsonTrackIds = new JSONArray();
            if (listTrackObjects != null && listTrackObjects.size() > 0) {
                for (YoutubeObject mTrackObject : listTrackObjects) {
                    jsonTrackIds.put(mTrackObject.getId());
                }
            }
            jsonObject.put("datas", jsonTrackIds);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * With MAX_PLAY_SONG at 50, a list of 49 tracks is not full and a list of 50 is. A null list
     * counts as not full.
     */
    public boolean isLimitSong() {
        if (listTrackObjects != null && listTrackObjects.size() >= Constants.MAX_PLAY_SONG) {
            return true;
        }
        return false;
    }

}
