/*
 * Turns JSON array text into category and playlist objects for DataManagerTotal. Both parsers
 * return null rather than an empty list for empty input, an empty array or malformed JSON, and the
 * manager substitutes its own empty list in those cases.
 */
package floating.hd.player.mngrData;

import floating.hd.player.constants.Constants;
import floating.hd.player.mObj.ObjectCategory;
import floating.hd.player.mObj.ObjectPlaylist;
import floating.hd.player.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParsingUtils implements Constants {
    public static final String TAG = JsonParsingUtils.class.getSimpleName();

    /**
     * Each element must have string "id" and "name". A single missing key throws JSONException,
     * which discards the whole result and returns null, not just the bad element.
     */
    public static ArrayList<ObjectCategory> parsingListCategoryObject(String data) {
        if (!StringUtils.isEmptyString(data)) {
            try {
                JSONArray jsonArray = new JSONArray(data);

                int size = jsonArray.length();

                if (size > 0) {
                    ArrayList<ObjectCategory> listObjectCategory = new ArrayList<ObjectCategory>();
                    for (int i = 0; i < size; i++) {
                        JSONObject tmp = jsonArray.getJSONObject(i);
                        String id = tmp.getString("id");
                        String name = tmp.getString("name");

                        ObjectCategory category = new ObjectCategory(id, name);
                        listObjectCategory.add(category);
                    }
                    return listObjectCategory;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each element needs "playlistId" as a long, "name", and "datas", an array of track id
     * strings. Only the ids are stored here; track objects are attached later against the
     * saved-track pool. Any missing key aborts the whole parse with null.
     */
    public static ArrayList<ObjectPlaylist> parsingPlaylistObject(String data) {
        if (!StringUtils.isEmptyString(data)) {
            try {
                JSONArray jsonArray = new JSONArray(data);

                int size = jsonArray.length();

                if (size > 0) {
                    ArrayList<ObjectPlaylist> listObjectPlaylist = new ArrayList<ObjectPlaylist>();
                    for (int i = 0; i < size; i++) {
                        JSONObject tmp = jsonArray.getJSONObject(i);
                        long idPlaylist = tmp.getLong("playlistId");
                        String name = tmp.getString("name");

                        ObjectPlaylist playlist = new ObjectPlaylist(idPlaylist, name);

                        JSONArray jsonListTracks = tmp.getJSONArray("datas");
                        int sizeTracks = jsonListTracks.length();
                        ArrayList<String> listIds = new ArrayList<String>();
                        if (sizeTracks > 0) {
                            for (int j = 0; j < sizeTracks; j++) {
                                listIds.add(jsonListTracks.getString(j));
                            }
                        }

                        // Always sets a list, empty when "datas" has no entries, so later id
                        // lookups never see null from this parser.
                        playlist.setListTrackIds(listIds);

                        listObjectPlaylist.add(playlist);
                    }
                    return listObjectPlaylist;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
