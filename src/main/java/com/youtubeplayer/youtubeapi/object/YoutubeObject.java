/*
 * Carries one video's data between the API client, the saved lists and the queue. Both readers,
 * YoutubeApiNetUtils.parseVideos and YoutubeJsonParsingUtils, fill it through the setters, so
 * durationStr and viewCountStr are set together with duration and viewCount. toJsonObject writes
 * the fields those readers read back, and the queue tells objects apart by getId.
 */
package com.youtubeplayer.youtubeapi.object;

import com.google.android.gms.ads.AdRequest;
import com.youtubeplayer.youtubeapi.utils.YoutubeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One video of a list or of the playing queue. duration is in milliseconds; setDuration and
 * setViewCount also fill the shown forms durationStr ("03:25", "1:02:03") and viewCountStr
 * ("1,234,567"). An object with nativeAds set is an ad row of a list, not a video.
 */
public class YoutubeObject implements Cloneable {
    private String id;
    private String title;
    private String author;
    private String description;
    private String lyric;
    private long duration;
    /**
     * This is null until setDuration is first called, and no setter writes it directly;
     * viewCountStr likewise waits for setViewCount.
     */
    private String durationStr;
    private long viewCount;
    private String viewCountStr;
    private String artworkUrl;
    /**
     * toJsonObject does not save favorite, selected or nativeAds, so an object read back has them
     * false until they are set.
     */
    private boolean favorite;
    private boolean selected;
    private boolean nativeAds;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // Example: 205000 ms gives "03:25", and 3723000 ms gives "1:02:03".
        this.durationStr = YoutubeUtils.getStringDuration(duration);
    }

    public String getDurationStr() {
        return durationStr;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
        // Example: 1234567 gives "1,234,567". The separator is always a comma because the format
        // uses Locale.US.
        this.viewCountStr = YoutubeUtils.getViewCount(viewCount);
    }

    public String getViewCountStr() {
        return viewCountStr;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isNativeAds() {
        return nativeAds;
    }

    public void setNativeAds(boolean nativeAds) {
        this.nativeAds = nativeAds;
    }

    /**
     * The request that an ad row's NativeExpressAdView loads.
     */
    public AdRequest getAdRequest() {
        // Builds a fresh request on each call, with nothing set on the builder.
        return new AdRequest.Builder().build();
    }

    /**
     * A shallow copy: all fields are strings, numbers and flags.
     */
    @Override
    public YoutubeObject clone() {
        try {
            // Object.clone copies each field, and strings cannot change, so editing either object
            // through its setters never reaches the other.
            return (YoutubeObject) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * The saved form that YoutubeJsonParsingUtils.parsingListTrackObjects reads back. The flags
     * and the lyric are not saved: the reader sets favorite, the queue sets the rest.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put with a null value removes the key, so unset strings are left out, and
        // optString later reads them back as empty strings.
        jsonObject.put("id", id);
        jsonObject.put("title", title);
        jsonObject.put("author", author);
        jsonObject.put("description", description);
        // The numbers are saved raw, and reading them back through the setters rebuilds the shown
        // strings.
        jsonObject.put("duration", duration);
        jsonObject.put("viewCount", viewCount);
        jsonObject.put("artworkUrl", artworkUrl);
        return jsonObject;
    }
}
