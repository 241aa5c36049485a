/*
 * Keeps the app's in-memory lists of favorite tracks, the shared pool of tracks that playlists
 * point to, user playlists, categories and top charts, and saves them as JSON files in a disk
 * cache directory. At start-up, readCached loads favorites and the saved-track pool, and
 * readPlaylistCached then parses playlists.dat and resolves each playlist's stored ids against
 * that pool. Playlist edits are queued through ListExcuteActionDB, while most track-cache changes
 * run on a DBExecutorSupplier background executor. Each change rewrites the affected file, then
 * fires the caller's callback. The playlist-name array is a derived view, rebuilt after playlist
 * changes, and onDestroy clears state so the next getInstance starts empty.
 */
package floating.hd.player.mngrData;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.youtubeplayer.youtubeapi.executor.DBExecutorSupplier;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;
import com.youtubeplayer.youtubeapi.utils.YoutubeJsonParsingUtils;

import floating.hd.player.DBFragActivity;
import floating.hd.player.constants.Constants;
import floating.hd.player.dbtasks.CallbackIDB;
import floating.hd.player.mObj.ImageLoaderDB;
import floating.hd.player.mObj.ObjectCategory;
import floating.hd.player.mObj.ObjectPlaylist;
import floating.hd.player.settings.SettConstants;
import floating.hd.player.utils.IOUtils;
import floating.hd.player.utils.ListExcuteActionDB;
import floating.hd.player.utils.LogDB;
import floating.hd.player.utils.StringUtils;
import floating.hd.player.utils.Utilsapp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManagerTotal implements Constants, SettConstants {
    public static final String TAG = DataManagerTotal.class.getSimpleName();

    /**
     * Lazily created singleton; onDestroy sets it back to null, so a later getInstance builds a
     * fresh manager whose lists stay null until the read methods run again.
     */
    private static DataManagerTotal instance = null;

    public static DataManagerTotal getInstance() {
        if (instance == null) {
            instance = new DataManagerTotal();
        }
        return instance;
    }

    private DataManagerTotal() {

    }

    /**
     * Lists are cleared before being dropped, so any caller still holding one of these list
     * references sees it empty rather than stale.
     */
    public void onDestroy() {
        if (listCategoriesObjects != null) {
            listCategoriesObjects.clear();
            listCategoriesObjects = null;
        }
        if (listObjectPlaylists != null) {
            listObjectPlaylists.clear();
            listObjectPlaylists = null;
        }

        if (listFavoriteTracks != null) {
            listFavoriteTracks.clear();
            listFavoriteTracks = null;
        }

        if (listTopCharts != null) {
            listTopCharts.clear();
            listTopCharts = null;
        }

        listPlaylistName = null;

        imageLoaderConfiguration = null;

        instance = null;
    }

    /*** ------------------------------------ GET SET DATA -------------------------------------------***/

    private ArrayList<ObjectCategory> listCategoriesObjects;

    /**
     * Returns the live list itself, so callers that modify it change the manager's state directly.
     */
    public ArrayList<ObjectCategory> getListCategoriesObjects() {
        return listCategoriesObjects;
    }

    private ArrayList<ObjectPlaylist> listObjectPlaylists;

    public ArrayList<ObjectPlaylist> getListObjectPlaylists() {
        return listObjectPlaylists;
    }

    public void setListObjectPlaylists(ArrayList<ObjectPlaylist> listObjectPlaylists) {
        this.listObjectPlaylists = listObjectPlaylists;
    }

    /**
     * The work runs when the queued action executes, not during this call: it appends under the
     * list's lock, rewrites playlists.dat, rebuilds the name array, then calls back. If playlists
     * were never loaded (list still null) or the argument is null, nothing happens and the
     * callback is not invoked.
     */
    public void addPlaylistObject(final Context mContext, final ObjectPlaylist mObjectPlaylist, final CallbackIDB mCallback) {

        ListExcuteActionDB.getInstance().queueAction(new CallbackIDB() {
            @Override
            public void onAction() {
                if (listObjectPlaylists == null || mObjectPlaylist == null) return;

                synchronized (listObjectPlaylists) {
                    listObjectPlaylists.add(mObjectPlaylist);

                }
                savePlaylistObjects(mContext);

                buildPlaylistNames();

                if (mCallback != null) mCallback.onAction();
            }
        });
    }

    /**
     * Names match exactly and case-sensitively, unlike track ids elsewhere in this class; with a
     * playlist called "Rock", asking for "rock" returns false.
     */
    public boolean isPlaylistNameExisted(String name) {
        if (StringUtils.isEmptyString(name) || listObjectPlaylists == null || listObjectPlaylists.size() <= 0)
            return false;
        for (ObjectPlaylist t : listObjectPlaylists) {
            if (t.getName().equals(name)) return true;
        }
        return false;
    }

    /**
     * The rename is applied to the object passed in. The saved file reflects it only because
     * savePlaylistObjects serializes listObjectPlaylists, so the object must be one held in that
     * list.
     */
    public void editPlaylistObject(final Context mContext, final ObjectPlaylist mObjectPlaylist, final String newName, final CallbackIDB mCallback) {

        ListExcuteActionDB.getInstance().queueAction(new CallbackIDB() {
            @Override
            public void onAction() {
                if (listObjectPlaylists == null || mObjectPlaylist == null || StringUtils.isEmptyString(newName))
                    return;

                mObjectPlaylist.setName(newName);

                savePlaylistObjects(mContext);

                buildPlaylistNames();

                if (mCallback != null) mCallback.onAction();

            }
        });

    }

    public void removePlaylistObject(final Context mContext, final ObjectPlaylist mObjectPlaylist, final CallbackIDB mCallback) {

        ListExcuteActionDB.getInstance().queueAction(new CallbackIDB() {
            @Override
            public void onAction() {

                if (listObjectPlaylists == null || listObjectPlaylists.size() <= 0) return;

                // Removing first means the search below only looks at the playlists that remain.
                listObjectPlaylists.remove(mObjectPlaylist);

                // update list tracks as well
                ArrayList<YoutubeObject> listTrackObjects = mObjectPlaylist.getListTrackObjects();
                boolean isUpdateList = false;
                if (listTrackObjects != null && listTrackObjects.size() > 0) {

                    // drop tracks that no remaining playlist still contains
                    for (YoutubeObject trackObject : listTrackObjects) {

                        boolean isExisted = false;
                        for (ObjectPlaylist objectPlaylist : listObjectPlaylists) {
                            // Example: with playlists A {x, y} and B {y}, removing A drops x from
                            // the pool and keeps y, because B still contains y.
                            if (objectPlaylist.isSongAlreadyExited(trackObject.getId())) {
                                isExisted = true;
                                break;
                            }
                        }

                        if (!isExisted) {
                            isUpdateList = true;
                            // Removal from the pool goes through YoutubeObject equality, so it
                            // takes out the matching pool entry for a track no longer used by any
                            // playlist.
                            listPlaylistTracks.remove(trackObject);
                        }
                    }

                    listTrackObjects.clear();
                }

                buildPlaylistNames();

                savePlaylistObjects(mContext);

                // tracks.dat is rewritten only when at least one track actually left the pool;
                // playlists.dat is always rewritten.
                if (isUpdateList) {
                    saveDataInCached(mContext, TYPE_FILTER_SAVED);
                }

                if (mCallback != null) mCallback.onAction();
            }
        });

    }

    /**
     * Synchronized on the manager so this write and saveDataInCached run one at a time. Nothing is
     * written when Utilsapp.hasSDcard is false. A null playlist list still produces an empty JSON
     * array.
     */
    public synchronized void savePlaylistObjects(Context mContext) {
        if (Utilsapp.hasSDcard()) {
            File file = getDirectoryCached(mContext);
            JSONArray jsonArray = new JSONArray();
            if (listObjectPlaylists != null) {
                for (ObjectPlaylist pl : listObjectPlaylists) {
                    jsonArray.put(pl.toJson());
                }
            }

            IOUtils.writeString(file.getAbsolutePath(), "playlists.dat", jsonArray.toString());
        }
    }

    /*** ------------------------------------ TRACK -------------------------------------------***/

    public YoutubeObject getTrack(int mode, String id) {
        ArrayList<YoutubeObject> listSongs = getListTracks(mode);

        if (listSongs != null && listSongs.size() > 0 && !StringUtils.isEmptyString(id)) {
            for (YoutubeObject so : listSongs) {
                if (so.getId().equalsIgnoreCase(id)) {
                    return so;
                }
            }
        }
        return null;
    }

    /**
     * Maintains a most-recent-first list. A known track moves to the front without changing the
     * size. A new track is inserted as a clone, and the list is trimmed to MAX_SONG_CACHED by
     * dropping the last entry. Example: with the list full at MAX_SONG_CACHED, a new insert
     * briefly makes it MAX_SONG_CACHED + 1, then the oldest is removed.
     */
    public void addSongObjectToCached(final Context mContext, final int mode, final YoutubeObject mTrackObject, final CallbackIDB mCallback) {
        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<YoutubeObject> listTracks = getListTracks(mode);
                if (listTracks == null || mTrackObject == null) return;

                synchronized (listTracks) {
                    YoutubeObject so = getTrack(mode, mTrackObject.getId());
                    if (so != null) {
                        // it is existed in memory, then we just move it into the first position
                        listTracks.remove(so);
                        listTracks.add(0, so);
                    } else {
                        // add new object into the list
                        listTracks.add(0, mTrackObject.clone());
                        if (listTracks.size() > MAX_SONG_CACHED) {
                            listTracks.remove(listTracks.size() - 1);
                        }
                    }
                    saveDataInCached(mContext, mode);

                    if (mCallback != null) mCallback.onAction();
                }
            }
        });
    }

    /**
     * The file is rewritten and the callback fires only when a favorite with that id was found.
     */
    public void removeFavoriteObject(final Context mContext, final String id, final CallbackIDB mCallback) {
        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                if (listFavoriteTracks == null) return;

                synchronized (listFavoriteTracks) {
                    YoutubeObject so = getTrack(TYPE_FILTER_FAVORITE, id);
                    if (so != null) {
                        listFavoriteTracks.remove(so);
                        saveDataInCached(mContext, TYPE_FILTER_FAVORITE);
                        if (mCallback != null) mCallback.onAction();
                    }
                }

            }
        });
    }

    /**
     * Must run after readCached(mContext, TYPE_FILTER_SAVED), because attachTracksToPlaylist resolves ids against
     * listPlaylistTracks. With an empty pool, playlists load with their ids but no track objects.
     * A missing or unparsable file still leaves a non-null empty list.
     */
    public void readPlaylistCached(Context mContext) {
        File file = getDirectoryCached(mContext);
        String data = IOUtils.readString(file.getAbsolutePath(), "playlists.dat");

        ArrayList<ObjectPlaylist> listObjects = JsonParsingUtils.parsingPlaylistObject(data);
        if (listObjects == null || listObjects.size() <= 0) {
            listObjects = new ArrayList<ObjectPlaylist>();
            setListObjectPlaylists(listObjects);
        } else {
            setListObjectPlaylists(listObjects);
        }

        // Ids are resolved in playlist order; a playlist whose ids match nothing in the pool keeps
        // its ids but gets no track objects.
        if (listObjects.size() > 0) {
            for (ObjectPlaylist playlist : listObjects) {
                attachTracksToPlaylist(playlist);
            }
        }

        buildPlaylistNames();
    }

    /**
     * Creates the cache directory on first use. Returns null if IOUtils yields no directory or
     * anything throws.
     */
    public File getDirectoryCached(Context mContext) {
        try {
            File cacheFile = IOUtils.getDiskCacheDir(mContext, "cache");
            if (cacheFile != null) {
                if (!cacheFile.exists()) {
                    cacheFile.mkdirs();
                }
                return cacheFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private ArrayList<YoutubeObject> listFavoriteTracks;

    /**
     * Only the favorite and saved modes have lists. getFileNameSaved and saveListTrack use the
     * same two modes, and all three must stay in step when adding a mode.
     */
    public ArrayList<YoutubeObject> getListTracks(int mode) {
        if (mode == TYPE_FILTER_FAVORITE) {
            return listFavoriteTracks;
        } else if (mode == TYPE_FILTER_SAVED) {
            return listPlaylistTracks;
        }

        return null;
    }

    public String getFileNameSaved(int mode) {
        if (mode == TYPE_FILTER_FAVORITE) {
            return "favorite.dat";
        } else if (mode == TYPE_FILTER_SAVED) {
            return "tracks.dat";
        }

        return null;
    }

    /**
     * Only swaps the in-memory reference; nothing is written to disk here.
     */
    public void saveListTrack(int mode, ArrayList<YoutubeObject> listTrack) {
        if (mode == TYPE_FILTER_FAVORITE) {
            this.listFavoriteTracks = listTrack;
        } else if (mode == TYPE_FILTER_SAVED) {
            this.listPlaylistTracks = listTrack;
        }
    }

    /**
     * Same case-insensitive id match as getTrack, but always against favorites, whatever mode is
     * active.
     */
    public boolean isFavoriteTrack(String id) {
        if (listFavoriteTracks != null && listFavoriteTracks.size() > 0 && !StringUtils.isEmptyString(id)) {
            for (YoutubeObject so : listFavoriteTracks) {
                if (so.getId().equalsIgnoreCase(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An already non-empty list is never replaced from disk, so this is safe to call repeatedly.
     * An empty list, however, triggers a fresh read each time.
     */
    public void readCached(Context mContext, int mode) {
        ArrayList<YoutubeObject> listTracks = getListTracks(mode);
        if (listTracks != null && listTracks.size() > 0) return;

        File cacheFile = getDirectoryCached(mContext);
        File file = new File(cacheFile, getFileNameSaved(mode));
        if (file.exists()) {
            if (file.isFile()) {
                try {
                    FileInputStream iS = new FileInputStream(file);

                    ArrayList<YoutubeObject> listObjects = YoutubeJsonParsingUtils.parsingListTrackObjects(iS);
                    if (listObjects != null && listObjects.size() > 0) {
                        saveListTrack(mode, listObjects);

                        // check if it is favorite track
                        for (YoutubeObject so : listObjects) {
                            // For the saved pool, the favorite flag is copied from the current
                            // favorites list. Favorites must be read first, or every saved track
                            // is marked not favorite.
                            if (mode != TYPE_FILTER_FAVORITE) {
                                so.setFavorite(isFavoriteTrack(so.getId()));
                            } else {
                                so.setFavorite(true);
                            }
                        }

                        return;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached for a missing file, a directory in its place, an empty or unparsable result, or
        // FileNotFoundException; the mode always ends up with a non-null list.
        saveListTrack(mode, new ArrayList<YoutubeObject>());
    }


    /**
     * For each stored id, the first pool track with a case-insensitive matching id is handed to
     * addTrackObject. Ids with no pool match are skipped silently.
     */
    private void attachTracksToPlaylist(ObjectPlaylist playlist) {
        if (listPlaylistTracks == null || listPlaylistTracks.size() <= 0) return;

        ArrayList<String> listIds = playlist.getListTrackIds();
        if (listIds == null || listIds.size() <= 0) return;

        for (String id : listIds) {
            for (YoutubeObject track : listPlaylistTracks) {
                if (track.getId().equalsIgnoreCase(id)) {
                    playlist.addTrackObject(track);
                    break;
                }
            }
        }
    }

    /**
     * Two outcomes. If the playlist already holds the id, only mCallBackExisted fires. Otherwise a
     * clone is added to the playlist, and also to the pool when no pool entry has that id
     * (case-insensitive), so the pool keeps one entry per id. Then both files are rewritten and
     * mCallback fires.
     */
    public synchronized void addTrackToPlaylist(final Context mContext, final YoutubeObject mParentTrackObject, final ObjectPlaylist mObjectPlaylist, final CallbackIDB mCallBackExisted, final CallbackIDB mCallback) {

        ListExcuteActionDB.getInstance().queueAction(new CallbackIDB() {
            @Override
            public void onAction() {

                if (mParentTrackObject == null || mObjectPlaylist == null) return;

                if (!mObjectPlaylist.isSongAlreadyExited(mParentTrackObject.getId())) {
                    YoutubeObject trackObject = mParentTrackObject.clone();

                    mObjectPlaylist.addTrackObject(trackObject);

                    boolean canAdd = true;
                    for (YoutubeObject track : listPlaylistTracks) {
                        if (track.getId().equalsIgnoreCase(trackObject.getId())) {
                            canAdd = false;
                            break;
                        }
                    }

                    if (canAdd) {
                        listPlaylistTracks.add(trackObject);
                    }
                    savePlaylistObjects(mContext);
                    saveDataInCached(mContext, TYPE_FILTER_SAVED);

                    if (mCallback != null) mCallback.onAction();

                } else {
                    if (mCallBackExisted != null) mCallBackExisted.onAction();
                }
            }
        });

    }

    public synchronized void removeTrackToPlaylist(final DBFragActivity mContext, final YoutubeObject mTrackObject, final ObjectPlaylist mObjectPlaylist, final CallbackIDB mCallback) {

        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                if (mTrackObject == null || mObjectPlaylist == null) return;

                // first step, remove it from playlist object
                mObjectPlaylist.removeTrackObject(mTrackObject);

                // second step, check if there is any playlist have the track object, if no, remove from listPlaylistTracks because we dont save repeat track
                boolean needRemoveListTracks = true;
                for (ObjectPlaylist pl : listObjectPlaylists) {
                    if (pl.isSongAlreadyExited(mTrackObject.getId())) {
                        needRemoveListTracks = false;
                        break;
                    }
                }
                // The logged flag is true when no playlist still references the track, meaning it
                // was dropped from the pool.
                LogDB.d(TAG, "============>removeTrackToPlaylist=" + needRemoveListTracks);
                if (needRemoveListTracks) {
                    listPlaylistTracks.remove(mTrackObject);
                }

                // Playlists are saved before the pool, matching the order used in
                // addTrackToPlaylist.
                savePlaylistObjects(mContext);
                saveDataInCached(mContext, TYPE_FILTER_SAVED);

                if (mCallback != null) mCallback.onAction();
            }
        });
    }

    /**
     * Reads the category list from a JSON asset under a "genres_" folder once. A null parse
     * becomes an empty list, which causes a reread on the next call because the early return needs
     * a non-empty list.
     */
    public void readCategoryData(Context mContext) {
        if (listCategoriesObjects != null && listCategoriesObjects.size() > 0)
            return;

        // READ LIST CATEGORY FROM JSON
        StringBuilder sb = new StringBuilder();
        sb.append("genres_");
        String countryCode = this.countryCode;
        countryCode = "EN";
        sb.append(countryCode);
        sb.append("/genre.dat");

        String data = IOUtils.readStringFromAssets(mContext, sb.toString());

        listCategoriesObjects = JsonParsingUtils.parsingListCategoryObject(data);
        if (listCategoriesObjects == null) {
            listCategoriesObjects = new ArrayList<ObjectCategory>();
        }
    }

    /**
     * Writes {"items": [...]} to the mode's file. If serializing one track throws, the inner catch
     * keeps the tracks already added and still writes the file. Example: if the third track fails,
     * the file holds the first two. A null or empty list writes an empty items array. An unknown
     * mode gives a null file name.
     */
    public synchronized void saveDataInCached(Context mContext, int mode) {
        if (Utilsapp.hasSDcard()) {
            File cacheFile = getDirectoryCached(mContext);

            ArrayList<YoutubeObject> listTracks = getListTracks(mode);
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                if (listTracks != null && listTracks.size() > 0) {
                    try {
                        for (YoutubeObject so : listTracks) {
                            jsonArray.put(so.toJsonObject());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                jsonObject.put("items", jsonArray);

                IOUtils.writeString(cacheFile.getAbsolutePath(), getFileNameSaved(mode), jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain holders for the currently selected playlist and category, set and read by other
     * screens; onDestroy does not reset them.
     */
    private ObjectPlaylist objectPlaylist;

    public ObjectPlaylist getObjectPlaylist() {
        return objectPlaylist;
    }

    public void setObjectPlaylist(ObjectPlaylist objectPlaylist) {
        this.objectPlaylist = objectPlaylist;
    }

    private ObjectCategory objectCategory;

    public ObjectCategory getObjectCategory() {
        return objectCategory;
    }

    public void setObjectCategory(ObjectCategory objectCategory) {
        this.objectCategory = objectCategory;
    }

    private String[] listPlaylistName;

    /**
     * With no playlists, buildPlaylistNames leaves the array null, so this returns null and
     * rebuilds on every call until a playlist exists.
     */
    public String[] getListPlaylistName() {
        if (listPlaylistName == null) {
            buildPlaylistNames();
        }
        return listPlaylistName;
    }

    /**
     * Index i of the array matches listObjectPlaylists.get(i); for playlists [A, B] it becomes
     * {"A", "B"}.
     */
    private void buildPlaylistNames() {
        if (listObjectPlaylists != null && listObjectPlaylists.size() > 0) {
            int numSize = listObjectPlaylists.size();
            listPlaylistName = null;
            listPlaylistName = new String[numSize];
            for (int i = 0; i < numSize; i++) {
                listPlaylistName[i] = listObjectPlaylists.get(i).getName();
            }
        } else {
            listPlaylistName = null;
        }
    }

    private ArrayList<YoutubeObject> listPlaylistTracks;
    private ImageLoaderConfiguration imageLoaderConfiguration;

    /**
     * Configures the shared ImageLoader only while no configuration is held. It uses a weak memory
     * cache with one size per image, a 50 MB disk cache with MD5 file names, 8 low-priority
     * threads in FIFO order, and ImageLoaderDB for downloads. Because onDestroy nulls the
     * configuration, a later call builds and initializes it again.
     */
    public void initImageLoader(Context mContext) {
        if (imageLoaderConfiguration == null) {
            imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).memoryCacheExtraOptions(DESIRE_WIDTH, DESIRE_HEIGHT)
                    .diskCacheExtraOptions(DESIRE_WIDTH, DESIRE_HEIGHT, null).threadPriority(Thread.MIN_PRIORITY).memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory()
                    .threadPoolSize(8).imageDownloader(new ImageLoaderDB(mContext)).diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024) // 50 Mb
                    .tasksProcessingOrder(QueueProcessingType.FIFO).writeDebugLogs().build();

            ImageLoader.getInstance().init(imageLoaderConfiguration);
        }
    }

    private ArrayList<YoutubeObject> listTopCharts;

    public ArrayList<YoutubeObject> getListTopCharts() {
        return listTopCharts;
    }

    /**
     * The previous list object is cleared before being replaced, so anyone holding the old
     * reference sees it empty.
     */
    public void setListTopCharts(ArrayList<YoutubeObject> listTopCharts) {
        if (this.listTopCharts != null) {
            this.listTopCharts.clear();
            this.listTopCharts = null;
        }
        this.listTopCharts = listTopCharts;
    }

    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Null or empty input falls back to "EN", so the stored code is never empty after this setter.
     */
    public void setCountryCode(String countryCode) {
        if (!StringUtils.isEmptyString(countryCode)) {
            this.countryCode = countryCode;
        } else {
            this.countryCode = "EN";
        }
    }
}
