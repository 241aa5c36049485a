/*
 * Exercises the singleton VideoDataMng queue through its public calls: filling it, choosing the
 * current video, appending, inserting after the current one, removing, and stepping forwards and
 * backwards with and without shuffle. Every test shares the one instance from getInstance, so
 * reset clears it around each test. The helpers build YoutubeObjects that carry only an id.
 * order() renders the queue as a short string, so one assertion checks both the order and the
 * current position.
 */
package com.youtubeplayer.youtubeapi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.youtubeplayer.youtubeapi.object.YoutubeObject;
import com.youtubeplayer.youtubeapi.setting.YoutubeSettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The playing queue's rules, as the menus, the player's controls and its queue page use them. */
@RunWith(RobolectricTestRunner.class)
public class VideoDataMngTest {
    /**
     * This is the process-wide instance, not a fresh queue, so every test here changes the same
     * object.
     */
    private final VideoDataMng queue = VideoDataMng.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() {
        queue.onResetData();
    }

    @Test
    public void addAndAddNext() {
        queue("a", "b", "c");
        // The queue holds "b" and the lookup uses "B", yet "b" becomes current, so ids match
        // without regard to case.
        queue.setCurrentIndex(video("B"));
        assertEquals("b", queue.getCurrentTrackObject().getId());

        assertTrue(queue.addToPlay(video("d")));
        // The duplicate check ignores case as well: adding "D" after "d" returns false and changes
        // nothing.
        assertFalse(queue.addToPlay(video("D")));
        assertEquals("a b* c d", order());

        // A video already in the queue is moved rather than copied: "a b* c d" becomes "a b* d c".
        assertTrue(queue.addToPlayNext(video("d")));
        assertEquals("a b* d c", order());
        assertTrue(queue.isNextSong("D"));
        // Returns false when the video is already next or is the current video itself.
        assertFalse(queue.addToPlayNext(video("d")));
        assertFalse(queue.addToPlayNext(video("b")));

        // Moving "a" from before the current video: "a b* d c" becomes "b* a d c", and "b" stays
        // current even though its index drops by one.
        assertTrue(queue.addToPlayNext(video("a")));
        assertEquals("b* a d c", order());
        // A video not yet queued is inserted right after the current one, not appended: "b* e a d
        // c".
        assertTrue(queue.addToPlayNext(video("e")));
        assertEquals("b* e a d c", order());

        queue.onResetData();
        // On an empty queue it still succeeds and the video becomes the whole queue, though no
        // current video is marked.
        assertTrue(queue.addToPlayNext(video("x")));
        assertEquals("x", order());
    }

    @Test
    public void removeAndMoveAtTheEnds() {
        queue("a", "b", "c", "d");
        queue.setCurrentIndex(video("c"));
        // Removing a video before the current one keeps "c" current; "A" matches "a".
        assertTrue(queue.removeTrack("A"));
        assertEquals("b c* d", order());
        assertFalse(queue.removeTrack("a"));

        // The player removes the current video, then plays the next one: the one that followed it.
        assertTrue(queue.removeTrack("c"));
        assertEquals("d", queue.getNextTrackObject(context).getId());
        // Without shuffle, next at the last video returns null instead of wrapping round, and "d"
        // stays current.
        assertNull(queue.getNextTrackObject(context));
        assertEquals("b d*", order());

        assertEquals("b", queue.getPrevTrackObject(context).getId());
        // In the same way, previous at the first video returns null and leaves "b" current.
        assertNull(queue.getPrevTrackObject(context));
        assertEquals("b* d", order());

        queue.removeTrack("b");
        // With the current "b" removed from "b* d", next lands on "d", the video that took its
        // place.
        assertEquals("d", queue.getNextTrackObject(context).getId());
        queue.onResetData();
        // On an empty queue both directions return null.
        assertNull(queue.getNextTrackObject(context));
        assertNull(queue.getPrevTrackObject(context));
    }

    @Test
    public void shuffleGivesAnotherVideo() {
        // Shuffle is a stored setting read through the context, which is why the step methods take
        // one.
        YoutubeSettingManager.setShuffle(context, true);
        queue("a", "b", "c");
        queue.setCurrentIndex(video("c"));
        // Thirty steps alternate next and previous. With three videos, each step must pick a video
        // other than the current one and make that video current.
        for (int i = 0; i < 30; i++) {
            String before = queue.getCurrentTrackObject().getId();
            YoutubeObject next = i % 2 == 0 ? queue.getNextTrackObject(context) : queue.getPrevTrackObject(context);
            assertNotEquals(before, next.getId());
            assertEquals(next, queue.getCurrentTrackObject());
        }
    }

    /**
     * Replaces the whole queue; it chooses no current video.
     */
    private void queue(String... ids) {
        ArrayList<YoutubeObject> list = new ArrayList<YoutubeObject>();
        for (String id : ids) {
            list.add(video(id));
        }
        queue.setListPlayingTrackObjects(list);
    }

    private static YoutubeObject video(String id) {
        YoutubeObject video = new YoutubeObject();
        video.setId(id);
        return video;
    }

    /** The queue's ids in order, the current one starred. */
    private String order() {
        StringBuilder order = new StringBuilder();
        for (YoutubeObject video : queue.getListPlayingTrackObjects()) {
            // The star compares by reference, so it marks the exact object the queue holds as
            // current, not just a video with an equal id.
            order.append(order.length() > 0 ? " " : "").append(video.getId())
                    .append(video == queue.getCurrentTrackObject() ? "*" : "");
        }
        return order.toString();
    }
}
