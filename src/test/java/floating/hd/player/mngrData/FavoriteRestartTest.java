package floating.hd.player.mngrData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import floating.hd.player.AppHost;
import floating.hd.player.constants.Constants;
import floating.hd.player.dbtasks.CallbackIDB;

/** A video saved as a favorite, as checkFavorite saves it, is read back whole at the next start. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteRestartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DataManagerTotal.getInstance().onDestroy();
    }

    @After
    public void forget() {
        new File(DataManagerTotal.getInstance().getDirectoryCached(context), "favorite.dat").delete();
        DataManagerTotal.getInstance().onDestroy();
    }

    @Test
    public void favoriteIsReadBackAfterRestart() throws Exception {
        DataManagerTotal.getInstance().readCached(context, Constants.TYPE_FILTER_FAVORITE);
        assertTrue(DataManagerTotal.getInstance().getListTracks(Constants.TYPE_FILTER_FAVORITE).isEmpty());

        YoutubeObject video = new YoutubeObject();
        video.setId("chansN00016");
        video.setTitle("Café Chanson à Minuit");
        video.setAuthor("Rive Gauche Records");
        video.setDescription("Accordion and voice: \"French chanson\"\nfrom a café.");
        video.setDuration(3723000);
        video.setViewCount(341255);
        video.setArtworkUrl("http://127.0.0.1/art.jpg");
        final boolean[] saved = new boolean[1];
        DataManagerTotal.getInstance().addSongObjectToCached(context, Constants.TYPE_FILTER_FAVORITE, video, new CallbackIDB() {
            @Override
            public void onAction() {
                saved[0] = true;
            }
        });
        AppHost.runUntil(() -> saved[0]);

        DataManagerTotal.getInstance().onDestroy();
        assertNull(DataManagerTotal.getInstance().getListTracks(Constants.TYPE_FILTER_FAVORITE));
        DataManagerTotal.getInstance().readCached(context, Constants.TYPE_FILTER_FAVORITE);

        assertEquals(1, DataManagerTotal.getInstance().getListTracks(Constants.TYPE_FILTER_FAVORITE).size());
        YoutubeObject back = DataManagerTotal.getInstance().getListTracks(Constants.TYPE_FILTER_FAVORITE).get(0);
        assertEquals("chansN00016", back.getId());
        assertEquals("Café Chanson à Minuit", back.getTitle());
        assertEquals("Rive Gauche Records", back.getAuthor());
        assertEquals("Accordion and voice: \"French chanson\"\nfrom a café.", back.getDescription());
        assertEquals(3723000, back.getDuration());
        assertEquals("1:02:03", back.getDurationStr());
        assertEquals("341,255", back.getViewCountStr());
        assertEquals("http://127.0.0.1/art.jpg", back.getArtworkUrl());
        assertTrue(back.isFavorite());
        assertTrue(DataManagerTotal.getInstance().isFavoriteTrack("CHANSN00016"));
    }
}
