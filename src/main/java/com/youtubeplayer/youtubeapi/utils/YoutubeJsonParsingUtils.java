/*
 * Turns a saved JSON list back into YoutubeObjects through the same setters the API client uses,
 * so the shown duration and view count strings are rebuilt.
 */
package com.youtubeplayer.youtubeapi.utils;

import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads back the saved track lists.
 */
public class YoutubeJsonParsingUtils {

    /**
     * Reads {"items":[...]} of YoutubeObject.toJsonObject() entries and closes the stream. An
     * unreadable stream or malformed JSON gives null.
     */
    public static ArrayList<YoutubeObject> parsingListTrackObjects(InputStream inputStream) {
        try {
            // Every failure, whether reading or parsing, lands in the single catch below, which
            // prints the stack trace and returns null. An item without an id also fails the whole
            // list.
            JSONArray items = new JSONObject(YoutubeUtils.readString(inputStream)).getJSONArray("items");
            ArrayList<YoutubeObject> listObjects = new ArrayList<YoutubeObject>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                YoutubeObject object = new YoutubeObject();
                object.setId(item.getString("id"));
                object.setTitle(item.optString("title"));
                object.setAuthor(item.optString("author"));
                object.setDescription(item.optString("description"));
                // optLong gives 0 for a missing number, which the setters show as "00:00" or "0".
                object.setDuration(item.optLong("duration"));
                object.setViewCount(item.optLong("viewCount"));
                object.setArtworkUrl(item.optString("artworkUrl"));
                listObjects.add(object);
            }
            return listObjects;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
