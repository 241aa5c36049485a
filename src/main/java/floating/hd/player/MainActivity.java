/*
 * Main screen that hosts a home fragment plus a stack of child fragments (playlist detail, search,
 * category tracks, favorites) in R.id.container. Each goTo method sets the action-bar title and,
 * where needed, stores the chosen playlist or category in mTotalMng before showing the fragment,
 * so that restoreActionBar can read them back when the stack is popped. Playback and lock requests
 * go to ServiceFloatVideo as intents whose action is the package name plus a suffix. Favorite and
 * playlist changes are sent to whichever fragments are currently open. mVideoMng, mTotalMng and
 * mListFragments come from DBFragActivity and are shared with it.
 */
package floating.hd.player;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import floating.hd.player.actfragments.FavoriteFrag;
import floating.hd.player.actfragments.HomeFrag;
import floating.hd.player.actfragments.ListTrackOfCategoryFrag;
import floating.hd.player.actfragments.PlaylistDetailFrag;
import floating.hd.player.actfragments.SearchTrackFrag;
import floating.hd.player.classabt.fragment.FragmentDBIDB;
import floating.hd.player.dbtasks.CallbackIDB;
import floating.hd.player.mObj.ObjectCategory;
import floating.hd.player.mObj.ObjectPlaylist;
import floating.hd.player.settings.SettManager;
import floating.hd.player.utils.ListExcuteActionDB;
import floating.hd.player.utils.LogDB;
import floating.hd.player.utils.StringUtils;
import floating.hd.player.utils.UtilsDirection;
import floating.hd.player.utils.UtilsShareAction;
import floating.hd.player.utils.Utilsapp;
import floating.hd.player.youtubeservice.playerservices.FloatVideoConstants;
import floating.hd.player.youtubeservice.playerservices.ServiceFloatVideo;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends DBFragActivity implements DBFragActivity.INetworkListener,FloatVideoConstants{

    /**
     * Log tag, used by updateFavorite.
     */
    public static final String TAG = MainActivity.class.getSimpleName();
    private HomeFrag homeFragment;
    public DisplayImageOptions mTrackOptions;
    public DisplayImageOptions mImgFavTrackOptions;
    public DisplayImageOptions mCatTrackOptions;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setUpActionBar();
        // The three option sets differ only in the placeholder shown while loading; each waits 300
        // ms before loading and caches in memory and on disk.
        mTrackOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false).delayBeforeLoading(300).showImageOnLoading(R.drawable.ic_rect_music_default)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        mImgFavTrackOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false).delayBeforeLoading(300).showImageOnLoading(R.drawable.icon_header_favorite)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        mCatTrackOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false).delayBeforeLoading(300).showImageOnLoading(R.drawable.ic_music_square_default)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        // Taken from the layout and may be null, so every later use is guarded.
        homeFragment = (HomeFrag) getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        createArrayFragment();
        setIsAllowPressMoreToExit(true);
        registerVideoBroadcastReceiver();
        // The network receiver is registered only when the app starts offline; onNetworkState then
        // handles the change.
        if (!Utilsapp.isOnline(this)) {
            registerNetworkBroadcastReceiver(this);
        }

        showApprate();
    }

    private void setUpActionBar() {
        setUpCustomizeActionBar();
        setActionBarTitle(R.string.title_top_chart);
    }

    /**
     * Hides the lock menu item while ads show. Home ads appear only when no list is queued for
     * playing, while every FragmentDBIDB in the stack is told to show its ads. Any exception is
     * printed and swallowed.
     */
    @Override
    public void showAds() {
        showHideLockIcon(false);
        try{
            ArrayList<YoutubeObject> listPlayingTrackObjects = mVideoMng.getListPlayingTrackObjects();
            if ((listPlayingTrackObjects == null || listPlayingTrackObjects.size() == 0)
                    && homeFragment != null) {
                homeFragment.showAds(this);
            }

            if (mListFragments != null && mListFragments.size() > 0) {
                for (Fragment f : mListFragments) {
                    if (f instanceof FragmentDBIDB) {
                        ((FragmentDBIDB) f).showAds(this);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirror of showAds: shows the lock menu item again and tells the home and stacked
     * FragmentDBIDB fragments to hide their ads.
     */
    @Override
    public void hideAds() {
        showHideLockIcon(true);
        try{
            if (homeFragment != null) {
                homeFragment.hideAds();
            }

            if (mListFragments != null && mListFragments.size() > 0) {
                for (Fragment f : mListFragments) {
                    if (f instanceof FragmentDBIDB) {
                        ((FragmentDBIDB) f).hideAds();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Compares fully qualified class names against every running service; Integer.MAX_VALUE asks
     * for the whole list.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Offline, this only shows a toast. A null or empty list does nothing. If the chosen track's
     * id matches the current one, ignoring case, playback is left as it is; otherwise ads are
     * hidden, the list is replaced and PLAY is sent.
     */
    public void startPlayingList(final YoutubeObject mTrackObject, final ArrayList<YoutubeObject> listTrackObjects) {
        if (!Utilsapp.isOnline(this)) {
            showToast(R.string.info_lose_internet);
            return;
        }
        try {

            if (listTrackObjects != null && listTrackObjects.size() > 0) {
                YoutubeObject currentTrackObject = mVideoMng.getCurrentTrackObject();
                if (currentTrackObject == null || !currentTrackObject.getId().equalsIgnoreCase(mTrackObject.getId())) {
                    hideAds();
                    // The ArrayList is cloned, a shallow copy, so later changes to the caller's
                    // list do not change the queued one.
                    mVideoMng.setListPlayingTrackObjects((ArrayList<YoutubeObject>) listTrackObjects.clone());
                    mVideoMng.setCurrentIndex(mTrackObject);
                    startMusicService(".action.PLAY");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any failure while switching tracks stops the service rather than leaving a half-set
            // list.
            startMusicService(".action.STOP");
        }
    }


    /**
     * The playlist is stored before the fragment opens, because restoreActionBar reads it back to
     * retitle when the user returns from a child of this page.
     */
    public void goToTopPlaylistDetail(ObjectPlaylist mObjectPlaylist, String tag) {
        setActionBarTitle(mObjectPlaylist.getName());
        lockMenuAndShowBackButton(true);
        mTotalMng.setObjectPlaylist(mObjectPlaylist);
        Bundle bundle = new Bundle();
        goToFragment(tag, R.id.container, PlaylistDetailFrag.class.getName(), R.id.fragment_home, bundle);
    }

    public void goToSearch() {
        setActionBarTitle(R.string.title_search_music);
        Bundle bundle = new Bundle();
        goToFragment("TAG_FRAGMENT_SEARCH", R.id.container, SearchTrackFrag.class.getName(), R.id.fragment_home, bundle);
        lockMenuAndShowBackButton(true);
    }

    /**
     * Opens the BSaver lock screen with a bottom-to-top slide.
     */
    public void goToLockScreen() {
        UtilsDirection.changeActivity(MainActivity.this, R.anim.slide_in_from_bottom, R.anim.slide_out_to_top, true, new Intent(MainActivity.this, BSaver.class));
    }

    public void goToCategory(final ObjectCategory objectCategory) {
        setActionBarTitle(objectCategory.getName());
        mTotalMng.setObjectCategory(objectCategory);
        Bundle bundle = new Bundle();
        goToFragment("TAG_FRAGMENT_LIST_TRACK_OF_CAT", R.id.container, ListTrackOfCategoryFrag.class.getName(), R.id.fragment_home, bundle);
        lockMenuAndShowBackButton(true);
    }

    public void goToFavorite() {
        setActionBarTitle(R.string.title_favorite);
        Bundle bundle = new Bundle();
        goToFragment("TAG_FRAGMENT_FAVORITE", R.id.container, FavoriteFrag.class.getName(), R.id.fragment_home, bundle);
        lockMenuAndShowBackButton(true);
    }

    /**
     * Also clears mTotalMng after the parent's cleanup; onKeyDown calls this only when nothing is
     * queued for playing.
     */
    @Override
    public void onDestroyData() {
        super.onDestroyData();
        mTotalMng.onDestroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTrackOptions = null;
        mImgFavTrackOptions = null;
    }

    /**
     * Coming online rebuilds the ad layout; going offline stops playback. The home fragment is
     * told in both cases.
     */
    @Override
    public void onNetworkState(boolean state) {
        if (state) {
            setUpLayoutAdmob();
        } else {
            startMusicService(".action.STOP");
        }
        if (homeFragment != null) {
            homeFragment.onNetworkState(state);
        }
    }

    /**
     * Back is always consumed. When no fragment is left to pop, data is cleared only if no list is
     * queued, so a playing list survives. The online flag in settings is then cleared and the
     * activity finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean resurt = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!onCheckBack()) {
                if (mVideoMng == null || mVideoMng.getListPlayingTrackObjects() == null
                        || mVideoMng.getListPlayingTrackObjects().size() == 0) {
                    onDestroyData();
                }
                SettManager.setOnline(this, false);
                finish();
            }

        } else {
            resurt = super.onKeyDown(keyCode, event);
        }
        return resurt;
    }

    /**
     * Shared by the back key and the action-bar home button. It returns true only when backStack
     * popped a fragment, and in that case it retitles the bar.
     */
    public boolean onCheckBack() {
        if (backStack(null)) {
            restoreActionBar();
            return true;
        }
        return false;
    }

    /**
     * With an empty stack, the back arrow is removed and the home fragment sets its own title.
     * Otherwise the title follows the tag of the page now on top. For example, after leaving a
     * playlist opened from a category, the parent tag is TAG_FRAGMENT_LIST_TRACK_OF_CAT and the
     * title becomes the stored category name. Other tags, such as the search tag, leave the title
     * unchanged.
     */
    private void restoreActionBar() {
        if (mListFragments != null) {
            if (mListFragments.size() == 0) {
                //remove back arrow
                lockMenuAndShowBackButton(false);
                if (homeFragment != null) {
                    homeFragment.refreshTitle();
                }
            } else {
                String parentTag = getParentTag();
                if (!StringUtils.isEmptyString(parentTag)) {
                    if (parentTag.equalsIgnoreCase("TAG_FRAGMENT_LIST_TRACK_OF_CAT")) {
                        ObjectCategory mObjectCategory = mTotalMng.getObjectCategory();
                        if (mObjectCategory != null) {
                            setActionBarTitle(mObjectCategory.getName());
                        }
                    } else if (parentTag.equalsIgnoreCase("TAG_FRAGMENT_SELECT_TRACK")
                            || parentTag.equalsIgnoreCase("TAG_FRAGMENT_DETAIL_PLAYLIST")) {
                        ObjectPlaylist mObjectPlaylist = mTotalMng.getObjectPlaylist();
                        if (mObjectPlaylist != null) {
                            setActionBarTitle(mObjectPlaylist.getName());
                        }
                    } else if (parentTag.equalsIgnoreCase("TAG_FRAGMENT_FAVORITE")) {
                        setActionBarTitle(R.string.title_favorite);
                    }
                }
            }
        }
    }

    @Override
    public void startUpdatePlaylistHome() {
        updatePlaylistHome();
    }

    /**
     * Ids that StringUtils reports as empty are ignored. The favorite lookup and the notifications
     * run inside an action given to ListExcuteActionDB, so the same favorite state is pushed to
     * the home, category, search and playlist pages that exist.
     */
    @Override
    public void updateFavorite(final String songId) {
        LogDB.d(TAG, "==============>updateFavorite=" + songId);
        if (!StringUtils.isEmptyString(songId)) {
            ListExcuteActionDB.getInstance().queueAction(new CallbackIDB() {
                @Override
                public void onAction() {
                    final boolean isFavorite = mTotalMng.isFavoriteTrack(songId);
                    if (homeFragment != null) {
                        homeFragment.notifyFavorite(songId, isFavorite);
                    }
                    if(getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_LIST_TRACK_OF_CAT") != null){
                        ((ListTrackOfCategoryFrag)getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_LIST_TRACK_OF_CAT")).notifyFavorite(songId, isFavorite);
                    }
                    // the search page is the second child fragment of the home fragment, once the
                    // home has made its pages
                    List<Fragment> homePages = homeFragment != null ? homeFragment.getChildFragmentManager().getFragments() : null;
                    // The cast requires the second child of the home fragment to be a
                    // SearchTrackFrag; both the size check and the null check are needed before
                    // using it.
                    if(homePages != null && homePages.size() > 1 && homePages.get(1) != null){
                        ((SearchTrackFrag)homePages.get(1)).notifyUpdateFavorite(songId, isFavorite);
                    }
                    if(getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_PLAYLIST") != null){
                        ((PlaylistDetailFrag) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_PLAYLIST")).notifyUpdateFavorite(songId, isFavorite);
                    }

                    // Only the favorites page refresh is posted to the UI thread; the other
                    // notifications run on whatever thread the queue uses.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_FAVORITE") != null) {
                                ((FavoriteFrag) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_FAVORITE")).notifyData();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Refreshes the home playlists and, if it is open, the playlist detail page.
     */
    @Override
    public void updatePlaylistHome() {
        if (homeFragment != null) {
            homeFragment.notifyPlaylist();
        }
        if(getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_PLAYLIST") != null){
            ((PlaylistDetailFrag) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_PLAYLIST")).notifyData();
        }
    }

    /**
     * The menu is kept so that showHideLockIcon can reach the lock item later; before this runs,
     * that method does nothing. The lock item is hidden while ServiceFloatVideo is not running.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_drop_main, menu);
        this.menu = menu;
        if (!isServiceRunning(ServiceFloatVideo.class)) {
            showHideLockIcon(false);
        }

        return true;
    }

    /**
     * The home button returns whatever onCheckBack returns. Lock tells the service to LOCK, opens
     * BSaver and finishes this activity. Share sends text built from the app name and the app's
     * store page link for this package.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean resurt = true;
        if (id == android.R.id.home) {
            resurt = onCheckBack();
        }  else if (id == R.id.action_rate_me) {
            UtilsShareAction.goToUrl(this, String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName()));
        } else if (id == R.id.action_favorite) {
            goToFavorite();
        } else if (id == R.id.action_lock) {
            startServicLock(".action.LOCK");
            goToLockScreen();
            finish();

        } else if (id == R.id.action_share) {
            String appLink = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            final String shareText = String.format(getString(R.string.info_share_app), getString(R.string.app_name), appLink);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(intent, getString(R.string.info_share)));
        } else if (id == R.id.action_contact) {
            UtilsShareAction.shareViaEmail(this, "", "", "");
        } else {
            resurt = super.onOptionsItemSelected(item);
        }
        return resurt;
    }



    /**
     * The action becomes the package name plus the suffix, so ".action.LOCK" turns into the
     * package name followed by ".action.LOCK". BSaver builds the same intent.
     */
    public void startServicLock(String action) {
        Intent i = new Intent(this, ServiceFloatVideo.class);
        i.setAction(getPackageName() + action);
        startService(i);
    }

    /**
     * Both flags are set together so that the icon and the up arrow appear or disappear as one.
     */
    public void lockMenuAndShowBackButton(boolean lock) {
        getSupportActionBar().setDisplayShowHomeEnabled(lock);
        getSupportActionBar().setDisplayHomeAsUpEnabled(lock);
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the menu, or when the lock item is absent.
     */
    public void showHideLockIcon(boolean isShow) {
        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.action_lock);
            if (menuItem != null) {
                menuItem.setVisible(isShow);
            }
        }
    }

    /**
     * Without auto-play, nothing happens here. With it, the index is set and PLAY is sent from an
     * action given to the same ListExcuteActionDB used by updateFavorite.
     */
    @Override
    public void updateWhenAddFromMenu(final YoutubeObject youtubeObject, boolean isAutoPlay) {
        if (isAutoPlay) {
            ListExcuteActionDB.getInstance().queueAction(new CallbackIDB() {
                @Override
                public void onAction() {
                    mVideoMng.setCurrentIndex(youtubeObject);
                    startMusicService(".action.PLAY");
                }
            });
        }

    }
}
