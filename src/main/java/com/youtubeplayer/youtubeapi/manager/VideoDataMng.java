/*
 * Holds the tracks being played and the position of the current one, and every public method takes
 * the instance lock, so calls from different threads never interleave. A player sets the list,
 * marks a track current with setCurrentIndex, and then steps with getNextTrackObject or
 * getPrevTrackObject, which read the shuffle switch from YoutubeSettingManager. addToPlay,
 * addToPlayNext and removeTrack edit the list and keep currentIndex on the same track. Every
 * lookup goes through indexOf, which returns the first match.
 */
package com.youtubeplayer.youtubeapi.manager;

import android.content.Context;

import com.youtubeplayer.youtubeapi.object.YoutubeObject;
import com.youtubeplayer.youtubeapi.setting.YoutubeSettingManager;

import java.util.ArrayList;
import java.util.Random;

/**
 * The playing queue, one per process. Tracks are matched by id, ignoring case. currentIndex is
 * -1 while no track is current; the next track from there is the first one.
 */
public class VideoDataMng {
    private static VideoDataMng instance;

    /**
     * This is the list passed to setListPlayingTrackObjects itself, so the caller's list changes
     * with every add, move and remove made here.
     */
    private ArrayList<YoutubeObject> listPlayingTrackObjects;
    private int currentIndex = -1;
    private final Random random = new Random();

    public static synchronized VideoDataMng getInstance() {
        if (instance == null) {
            instance = new VideoDataMng();
        }
        return instance;
    }

    private VideoDataMng() {

    }

    /**
     * Returns the live list, or null before any list is set or after onResetData; editing it
     * directly does not adjust currentIndex.
     */
    public synchronized ArrayList<YoutubeObject> getListPlayingTrackObjects() {
        return listPlayingTrackObjects;
    }

    /**
     * The list becomes the queue with no track current; setCurrentIndex picks one.
     */
    public synchronized void setListPlayingTrackObjects(ArrayList<YoutubeObject> listPlayingTrackObjects) {
        this.listPlayingTrackObjects = listPlayingTrackObjects;
        this.currentIndex = -1;
    }

    /**
     * Makes the queued track with that id current; a track that is not queued changes nothing.
     */
    public synchronized void setCurrentIndex(YoutubeObject mTrackObject) {
        // mTrackObject must not be null, and a different object with the same id in another case
        // also matches.
        int index = indexOf(mTrackObject.getId());
        if (index >= 0) {
            currentIndex = index;
        }
    }

    public synchronized YoutubeObject getCurrentTrackObject() {
        if (listPlayingTrackObjects != null && currentIndex >= 0 && currentIndex < listPlayingTrackObjects.size()) {
            return listPlayingTrackObjects.get(currentIndex);
        }
        return null;
    }

    public synchronized YoutubeObject getTrackObject(String id) {
        int index = indexOf(id);
        return index >= 0 ? listPlayingTrackObjects.get(index) : null;
    }

    /**
     * Whether the track right after the current one has that id.
     */
    public synchronized boolean isNextSong(String id) {
        // From -1 the next index is 0, so before any track is current this checks the first track.
        int next = currentIndex + 1;
        return listPlayingTrackObjects != null && next < listPlayingTrackObjects.size()
                && listPlayingTrackObjects.get(next).getId().equalsIgnoreCase(id);
    }

    /**
     * Appends the track; false when it is already queued.
     */
    public synchronized boolean addToPlay(YoutubeObject mTrackObject) {
        if (listPlayingTrackObjects == null) {
            listPlayingTrackObjects = new ArrayList<YoutubeObject>();
        }
        if (indexOf(mTrackObject.getId()) >= 0) {
            return false;
        }
        listPlayingTrackObjects.add(mTrackObject);
        return true;
    }

    /**
     * Puts the track right after the current one, moving it there when it is queued elsewhere.
     * False when it already is next, or when it is the current track (which stays current).
     */
    public synchronized boolean addToPlayNext(YoutubeObject mTrackObject) {
        if (listPlayingTrackObjects == null) {
            listPlayingTrackObjects = new ArrayList<YoutubeObject>();
        }
        int index = indexOf(mTrackObject.getId());
        // Example with current 2: a track already at 2 or 3 stays where it is and false is
        // returned.
        if (index >= 0 && (index == currentIndex || index == currentIndex + 1)) {
            return false;
        }
        if (index >= 0) {
            listPlayingTrackObjects.remove(index);
            // Removing a track that lies before the current one shifts the current one left.
            // Example: the list is a b c d e with current 3 (d), and b is moved; after the removal
            // d is at 2, and b is inserted at 3, giving a c d b e.
            if (index < currentIndex) {
                currentIndex--;
            }
        }
        // With no current track (-1) the track goes to the front. A track taken from after the
        // current one needs no shift.
        listPlayingTrackObjects.add(currentIndex + 1, mTrackObject);
        return true;
    }

    /**
     * Removes the track with that id; false when none is queued. The current track stays
     * current; when the current track itself is removed, the index steps back so that the next
     * track is the one that followed it.
     */
    public synchronized boolean removeTrack(String id) {
        int index = indexOf(id);
        if (index < 0) {
            return false;
        }
        listPlayingTrackObjects.remove(index);
        // Example: the list is a b c d with current 2 (c). Removing b leaves current 1, still c.
        // Removing c leaves current 1 (b), so the next track is d. Removing the current track at 0
        // gives -1, so the next track is the new first one.
        if (index <= currentIndex) {
            currentIndex--;
        }
        return true;
    }

    /**
     * Moves to the next track and returns it: a random other track while shuffle is on, null
     * (staying where it is) past the end of the queue.
     */
    public synchronized YoutubeObject getNextTrackObject(Context mContext) {
        if (listPlayingTrackObjects == null || listPlayingTrackObjects.size() == 0) {
            return null;
        }
        int size = listPlayingTrackObjects.size();
        // Shuffle needs at least two tracks to pick a different one; a single track falls back to
        // plain order, which returns null once that track is current.
        if (YoutubeSettingManager.getShuffle(mContext) && size > 1) {
            currentIndex = randomOtherIndex(size);
        } else if (currentIndex + 1 < size) {
            currentIndex++;
        } else {
            // The repeat switch is not read here, so the end of the queue returns null whatever
            // repeat is set to.
            return null;
        }
        return listPlayingTrackObjects.get(currentIndex);
    }

    /**
     * Moves to the previous track and returns it: a random other track while shuffle is on,
     * null (staying where it is) before the start of the queue.
     */
    public synchronized YoutubeObject getPrevTrackObject(Context mContext) {
        if (listPlayingTrackObjects == null || listPlayingTrackObjects.size() == 0) {
            return null;
        }
        int size = listPlayingTrackObjects.size();
        if (YoutubeSettingManager.getShuffle(mContext) && size > 1) {
            currentIndex = randomOtherIndex(size);
        } else if (currentIndex > 0) {
            currentIndex--;
        } else {
            return null;
        }
        return listPlayingTrackObjects.get(currentIndex);
    }

    /**
     * Empties the queue; the list handed in earlier is left as it is.
     */
    public synchronized void onResetData() {
        listPlayingTrackObjects = null;
        currentIndex = -1;
    }

    /**
     * Draws again until the index differs from currentIndex, so callers must ensure size > 1, or
     * the loop never ends. When currentIndex is -1, the first draw is always taken.
     */
    private int randomOtherIndex(int size) {
        int index;
        do {
            index = random.nextInt(size);
        } while (index == currentIndex);
        return index;
    }

    /**
     * Returns the first index whose id matches ignoring case, or -1 when there is none, no list,
     * or id is null.
     */
    private int indexOf(String id) {
        if (listPlayingTrackObjects != null && id != null) {
            for (int i = 0; i < listPlayingTrackObjects.size(); i++) {
                if (listPlayingTrackObjects.get(i).getId().equalsIgnoreCase(id)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
