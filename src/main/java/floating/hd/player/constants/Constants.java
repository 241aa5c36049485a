/*
 * App-wide constants: feature flags, durations in milliseconds, fragment tags, URL formats filled
 * by positional arguments, local file and folder names, ad and API identifiers, and size limits
 * for track lists.
 */
package floating.hd.player.constants;

public interface Constants {
    boolean DEBUG = true;
    /**
     * FragmentDBIDB.showAds reads this flag; setting it false keeps the ad container hidden after
     * every load.
     */
    boolean SHOW_ADS = true;
    /**
     * 60 × 60 × 1000 = 3,600,000 ms; ONE_MINUTE below is 60 × 1000 = 60,000 ms.
     */
    long ONE_HOUR = 60 * 60 * 1000;
    long ONE_MINUTE = 60 * 1000;
    String TAG_FRAGMENT_FAVORITE = "TAG_FRAGMENT_FAVORITE";
    String TAG_FRAGMENT_LIST_TRACK_OF_CAT = "TAG_FRAGMENT_LIST_TRACK_OF_CAT";
    String TAG_FRAGMENT_SEARCH = "TAG_FRAGMENT_SEARCH";
    String TAG_FRAGMENT_SELECT_TRACK = "TAG_FRAGMENT_SELECT_TRACK";
    String TAG_FRAGMENT_DETAIL_PLAYLIST = "TAG_FRAGMENT_DETAIL_PLAYLIST";
    //Api google
    String URL_FORMAT_SUGESSTION = "http://suggestqueries.google.com/complete/search?ds=yt&output=toolbar&hl=en-US&q=%1$s";

    String PREFIX_FILE = "file://";
    String PREFIX_ASSETS = "assets://";
    String PREFIX_GENRE = "genres_";
    String PREFIX_HTTP = "http";
    String KEY_TYPE = "type";
    String KEY_URL = "KEY_URL";
    String KEY_TYPES = "KEY_TYPES";
    String KEY_HEADER = "KEY_HEADER";
    String KEY_VALUE = "value";

    String URL_FORMAT_LINK_APP = "https://play.google.com/store/apps/details?id=%1$s";
    String FORMAT_SHARE_TRACK = "https://www.youtube.com/watch?v=%1$s";
    String DIR_CACHE = "cache";
    String FOLDER_IMAGE = "images";
    String FILE_GENRE = "/genre.dat";
    String FILE_FAVORITE = "favorite.dat";
    String FILE_SAVED_TRACK = "tracks.dat";
    String FILE_PLAYLIST = "playlists.dat";
    String EMAIL = "";
    String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
    String ADMOB_INTERTESTIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    int MAX_PAGE = 2;
    String TEST_DEVICE = "";
    int MAX_SONG_CACHED = 50;
    /**
     * ObjectPlaylist.isLimitSong treats a playlist holding this many tracks or more as full.
     */
    int MAX_PLAY_SONG = 50;// all song
    int MAX_SONG_DETAIL = 50; // max to show
    int TYPE_FILTER_FAVORITE = 1;
    int TYPE_FILTER_SAVED = 5;
    int TIME_AUTO_HIDE = 3000;
    int[] ADS_FREQ = new int[]{1, 7, 13, 22};
    int MAX_RELATED_SONG = 15;
    String ACTION_FAVORITE = ".action.ACTION_FAVORITE";
    String ACTION_PLAYLIST = ".action.ACTION_PLAYLIST";
    int DESIRE_WIDTH = 200;
    int DESIRE_HEIGHT = 200;
	String YOUTUBE_API_KEY ="YOUR_YOUTUBE_API_KEY";
}
