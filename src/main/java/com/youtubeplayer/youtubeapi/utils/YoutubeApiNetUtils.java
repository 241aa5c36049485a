/*
 * The public list methods build a request URL and return parsed YoutubeObjects. A search takes two
 * round trips: searchVideos asks search.list for ids only, joins them with commas, and fetches
 * their details in one videos.list call, which parseVideos turns into objects. The popular chart
 * needs only the videos.list call. download makes each GET and blocks while it does, so callers
 * run these methods off the main thread, for example on DBExecutorSupplier's background pool.
 */
package com.youtubeplayer.youtubeapi.utils;

import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * A YouTube Data API v3 client (search.list and videos.list). The base URL is the system
 * property "youtube.api.url", by default the real API's. Every list method returns null when a
 * request fails and an empty list when nothing matches; the videos come with title, channel,
 * description, artwork, duration and view count, asked of videos.list.
 */
public class YoutubeApiNetUtils {
    public static final String TAG = YoutubeApiNetUtils.class.getSimpleName();

    private static final String PROPERTY_BASE_URL = "youtube.api.url";
    private static final String DEFAULT_BASE_URL = "https://www.googleapis.com/youtube/v3";
    /**
     * These are the parts parseVideos reads: snippet for text and thumbnails, contentDetails for
     * duration, and statistics for the view count.
     */
    private static final String VIDEO_PARTS = "snippet,contentDetails,statistics";
    /**
     * Milliseconds, applied to connecting and, separately, to each read.
     */
    private static final int TIMEOUT = 15000;

    /**
     * search.list for videos matching the query, which the caller has already URL-encoded.
     */
    public static ArrayList<YoutubeObject> getListTrackObjectsByQuery(String query, String apiKey, int maxResults, String pageToken) {
        // apiKey and pageToken are also appended exactly as given.
        return searchVideos("q=" + query, apiKey, maxResults, pageToken);
    }

    /**
     * search.list for the videos related to a video.
     */
    public static ArrayList<YoutubeObject> getListRelatedTrackObjects(String videoId, String apiKey, int maxResults, String pageToken) {
        return searchVideos("relatedToVideoId=" + videoId, apiKey, maxResults, pageToken);
    }

    /**
     * videos.list of the most popular videos in a region.
     */
    public static ArrayList<YoutubeObject> getExploreDatas(String apiKey, String regionCode, int maxResults) {
        // videos.list already returns the details, so one request is enough here.
        return parseVideos(download(getBaseUrl() + "/videos?part=" + VIDEO_PARTS + "&chart=mostPopular&regionCode="
                + regionCode + "&maxResults=" + maxResults + "&key=" + apiKey));
    }

    private static ArrayList<YoutubeObject> searchVideos(String filter, String apiKey, int maxResults, String pageToken) {
        String url = getBaseUrl() + "/search?part=id&type=video&" + filter + "&maxResults=" + maxResults + "&key=" + apiKey;
        // A null or empty token asks for the first page.
        if (pageToken != null && pageToken.length() > 0) {
            url += "&pageToken=" + pageToken;
        }
        String data = download(url);
        if (data == null) {
            return null;
        }
        try {
            // search.list is asked only for part=id, so each item holds just its id object, and an
            // item with no videoId is skipped.
            JSONArray items = new JSONObject(data).getJSONArray("items");
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < items.length(); i++) {
                String id = items.getJSONObject(i).getJSONObject("id").optString("videoId");
                if (id.length() > 0) {
                    // Example: ids a, b and c become "a,b,c" for the id filter of videos.list.
                    if (ids.length() > 0) {
                        ids.append(',');
                    }
                    ids.append(id);
                }
            }
            // No ids means no videos.list call and an empty list, which keeps null for failures
            // only.
            if (ids.length() == 0) {
                return new ArrayList<YoutubeObject>();
            }
            // If this second request fails, parseVideos also returns null.
            return parseVideos(download(getBaseUrl() + "/videos?part=" + VIDEO_PARTS + "&id=" + ids + "&key=" + apiKey));
        } catch (JSONException e) {
            YoutubeLog.d(TAG, "search answer not understood: " + e);
            return null;
        }
    }

    /**
     * The items of a videos.list answer; null for no answer or one that is not understood.
     */
    private static ArrayList<YoutubeObject> parseVideos(String data) {
        if (data == null) {
            return null;
        }
        try {
            JSONArray items = new JSONObject(data).getJSONArray("items");
            ArrayList<YoutubeObject> listObjects = new ArrayList<YoutubeObject>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // An item lacking id, snippet, contentDetails or statistics makes the whole list
                // null. Fields missing inside those objects give empty strings or 0.
                JSONObject snippet = item.getJSONObject("snippet");
                YoutubeObject object = new YoutubeObject();
                object.setId(item.getString("id"));
                object.setTitle(snippet.optString("title"));
                object.setAuthor(snippet.optString("channelTitle"));
                object.setDescription(snippet.optString("description"));
                JSONObject thumbnails = snippet.optJSONObject("thumbnails");
                if (thumbnails != null) {
                    // Prefers the medium thumbnail and falls back to the default one; with
                    // neither, artworkUrl stays null.
                    JSONObject thumbnail = thumbnails.optJSONObject("medium");
                    if (thumbnail == null) {
                        thumbnail = thumbnails.optJSONObject("default");
                    }
                    if (thumbnail != null) {
                        object.setArtworkUrl(thumbnail.optString("url"));
                    }
                }
                // A missing duration arrives from optString as an empty string, which
                // parseDuration reads as 0.
                object.setDuration(parseDuration(item.getJSONObject("contentDetails").optString("duration")));
                // optLong also reads a number sent as a string, and gives 0 when the value is
                // missing.
                object.setViewCount(item.getJSONObject("statistics").optLong("viewCount"));
                listObjects.add(object);
            }
            return listObjects;
        } catch (JSONException e) {
            YoutubeLog.d(TAG, "videos answer not understood: " + e);
            return null;
        }
    }

    /**
     * An ISO 8601 duration such as "PT1H2M3S" or "P1DT2H", in milliseconds. Years, months and
     * weeks, which videos do not use, are not read.
     */
    private static long parseDuration(String duration) {
        long seconds = 0;
        long number = 0;
        boolean isTime = false;
        // Digits build up a number, and each unit letter adds that number in its unit and starts
        // the next. Example: "PT1H2M3S" gives 3600 + 120 + 3 = 3723 s, which is 3723000 ms.
        for (int i = 0; i < duration.length(); i++) {
            char c = duration.charAt(i);
            if (c >= '0' && c <= '9') {
                number = number * 10 + (c - '0');
            } else {
                if (c == 'T') {
                    isTime = true;
                } else if (c == 'D') {
                    seconds += number * 24 * 3600;
                } else if (c == 'H') {
                    seconds += number * 3600;
                } else if (c == 'M' && isTime) {
                    seconds += number * 60;
                } else if (c == 'S') {
                    seconds += number;
                }
                // Letters that are not handled, such as P, Y and W, also reset the number, so the
                // value in front of them is dropped.
                number = 0;
            }
        }
        return seconds * 1000;
    }

    private static String getBaseUrl() {
        // The property is read on every call, so a change to it applies to the next request.
        return System.getProperty(PROPERTY_BASE_URL, DEFAULT_BASE_URL);
    }

    /**
     * The body of a GET answered with 200, else null.
     */
    private static String download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request, and any status other than 200, even another 2xx,
            // gives null.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                YoutubeLog.d(TAG, "request answered HTTP " + code);
                return null;
            }
            // readString closes the stream, and disconnect in the finally block releases the
            // connection on every path.
            return YoutubeUtils.readString(connection.getInputStream());
        } catch (IOException e) {
            YoutubeLog.d(TAG, "request failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
