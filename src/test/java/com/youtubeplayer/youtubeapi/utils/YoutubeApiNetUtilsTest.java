/*
 * Calls YoutubeApiNetUtils' search, related-videos and chart methods over HTTP against the server
 * that AppHost.startDevice runs. It checks the parsed YoutubeObject fields and the order of the
 * ids returned. Each test gets a new server, which @After stops, so the second test can stop it
 * early to see how the client reports a connection failure. A reply with no items gives an empty
 * list, while a failed request gives null.
 */
package com.youtubeplayer.youtubeapi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;

import floating.hd.player.AppHost;

/** The YouTube Data API client against the stand-in, as the app's lists call it. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeApiNetUtilsTest {
    /**
     * The key sent with every request that is expected to succeed.
     */
    private static final String KEY = "YOUR_YOUTUBE_API_KEY";
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // startDevice also sets the youtube.api.url property; the client reaches this server's
        // random port through it.
        server = AppHost.startDevice();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void searchRelatedAndChart() throws Exception {
        ArrayList<YoutubeObject> found = YoutubeApiNetUtils.getListTrackObjectsByQuery("piano", KEY, 50, null);
        assertEquals("pianoMorn02 jazzTrio003 vietSong018", ids(found));
        YoutubeObject piano = found.get(0);
        assertEquals("Morning Piano Sketches", piano.getTitle());
        assertEquals("Harbor Lane Studio", piano.getAuthor());
        assertEquals("Gentle solo piano pieces to start the day slowly.", piano.getDescription());
        // Durations are kept in milliseconds: 205000 ms is 3 min 25 s, shown as "03:25".
        assertEquals(205000, piano.getDuration());
        assertEquals("03:25", piano.getDurationStr());
        // View counts are grouped in thousands with commas.
        assertEquals("734,512", piano.getViewCountStr());

        // A query with spaces is URL-encoded by the caller before it is passed in.
        assertEquals("rainLofi001 lofiCat0017",
                ids(YoutubeApiNetUtils.getListTrackObjectsByQuery(URLEncoder.encode("Lo-Fi study", "UTF-8"), KEY, 50, null)));
        // A maximum of 2 cuts the result to the first two ids.
        assertEquals("surfRock004 folkHill008",
                ids(YoutubeApiNetUtils.getListTrackObjectsByQuery("guitar", KEY, 2, null)));

        // The related list for pianoMorn02 does not contain pianoMorn02 itself.
        assertEquals("jazzTrio003 celloRiv006 vietSong018 orchEpic019",
                ids(YoutubeApiNetUtils.getListRelatedTrackObjects("pianoMorn02", KEY, 15, null)));

        // Argument order here is key, region code, maximum. The other two methods take a query or
        // id first and the maximum third.
        ArrayList<YoutubeObject> chart = YoutubeApiNetUtils.getExploreDatas(KEY, "JP", 4);
        assertEquals("synthCity05 cityPop0011 orchEpic019 rainLofi001", ids(chart));
        // At an hour or more the format becomes h:mm:ss with no padding on the hours: "1:02:03".
        assertEquals("1:02:03", chart.get(3).getDurationStr());
        assertEquals("1,843,200", chart.get(3).getViewCountStr());
    }

    @Test
    public void failureGivesNullAndNoMatchAnEmptyList() {
        // An unknown query, an unknown video and a region with no chart each give an empty list,
        // not null.
        assertTrue(YoutubeApiNetUtils.getListTrackObjectsByQuery("nothinglikethis", KEY, 50, null).isEmpty());
        assertTrue(YoutubeApiNetUtils.getListRelatedTrackObjects("noSuchVideo", KEY, 15, null).isEmpty());
        assertTrue(YoutubeApiNetUtils.getExploreDatas(KEY, "AQ", 50).isEmpty());

        assertNull(YoutubeApiNetUtils.getListTrackObjectsByQuery("piano", "", 50, null));
        assertNull(YoutubeApiNetUtils.getListRelatedTrackObjects("pianoMorn02", "", 15, null));
        assertNull(YoutubeApiNetUtils.getExploreDatas("", "US", 50));

        // Once the server is stopped the connection fails; the calls then return null instead of
        // throwing.
        server.stop(0);
        assertNull(YoutubeApiNetUtils.getListTrackObjectsByQuery("piano", KEY, 50, null));
        assertNull(YoutubeApiNetUtils.getExploreDatas(KEY, "US", 50));
    }

    /**
     * Joins ids with single spaces so that one assertion checks both membership and order.
     */
    private static String ids(ArrayList<YoutubeObject> videos) {
        StringBuilder ids = new StringBuilder();
        for (YoutubeObject video : videos) {
            ids.append(ids.length() > 0 ? " " : "").append(video.getId());
        }
        return ids.toString();
    }
}
