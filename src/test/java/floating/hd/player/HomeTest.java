/*
 * Drives the home screen through Robolectric, from a fresh launch to MainActivity, with every
 * video list served by the local HTTP server that AppHost starts. Each test resets the two data
 * singletons and starts that server in setUp, then acts on views the way a user's taps would, and
 * waits with AppHost.runUntil for loads that finish off the main thread. The helpers find the
 * pages held by the home fragment, switch tabs, open a genre and press back. Network state is
 * switched through the ConnectivityManager shadow, and the server is stopped to make requests
 * fail. Expected texts are the page's texts, each followed by a bar, as AppHost.texts joins them.
 */
package floating.hd.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.youtubeplayer.youtubeapi.manager.VideoDataMng;

import floating.hd.player.mngrData.DataManagerTotal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The home screen, run from the launcher's start as a user would: the tabs, Top chart, Search,
 * the genres and a genre's videos, the options menu and the in-app page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Fragment tag under which the genre's video page is added, looked up by openGenre to find
     * that page.
     */
    private static final String GENRE_TAG = "TAG_FRAGMENT_LIST_TRACK_OF_CAT";
    /**
     * Restarted by genrePageTellsWhyItHasNoVideosAndKeepsThemOnceFetched, so tearDown stops
     * whichever server is current.
     */
    private HttpServer server;
    private ConnectivityManager network;
    /**
     * The active network found at startup, kept so a test that set the network to null can put
     * this same info back to go online again.
     */
    private NetworkInfo online;

    @Before
    public void setUp() throws Exception {
        // The singletons outlive a test in the same JVM, so favorites, playlists and fetched
        // videos are cleared before each launch.
        DataManagerTotal.getInstance().onDestroy();
        VideoDataMng.getInstance().onResetData();
        server = AppHost.startDevice();
        network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read before any test changes the shadow, so it holds the default connected network.
        online = network.getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        // A delay of zero stops the server at once; DataManagerTotal is cleared again so no data
        // reaches the next test class.
        server.stop(0);
        DataManagerTotal.getInstance().onDestroy();
    }

    @Test
    public void splashLeadsToHomeTitledTopChartWithFourTabs() throws Exception {
        MainActivity main = AppHost.launchToMain();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // Each tab's text is followed by a bar, so four tabs give the four-part string asserted
        // below.
        String shown = "";
        for (int i = 0; i < tabs.getTabCount(); i++) {
            shown += tabs.getTabAt(i).getText() + "|";
        }
        assertEquals("Top chart", main.getSupportActionBar().getTitle());
        assertEquals("Top chart|Search|Genres|Playlist|", shown);

        // Index 3 is the Playlist tab; the action bar title follows the selected tab.
        tapTab(main, 3);
        assertEquals("Playlist", main.getSupportActionBar().getTitle());
    }

    @Test
    public void topChartOfflineTellsSoAndRetryListsTheVideosOnceOnline() throws Exception {
        // With no active network the Top chart page starts on its offline message instead of
        // requesting the chart.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = AppHost.launchToMain();
        View page = page(main, 0).getView();
        assertEquals("No internet connection|Retry|", AppHost.texts(page));

        // Only the shadow changes here; nothing reloads until Retry is tapped.
        shadowOf(network).setActiveNetworkInfo(online);
        page.findViewById(R.id.btn_retry).performClick();
        final AbsListView list = (AbsListView) page.findViewById(R.id.list_tracks);
        // The chart arrives from the server asynchronously, so the test waits for the list to gain
        // rows before reading texts.
        AppHost.runUntil(() -> list.getChildCount() > 0);
        // A row gives its title, channel and duration in that order.
        assertTrue(AppHost.texts(page).contains("Monsoon Dance Medley|Chai Stall Beats|08:16|"));
        assertFalse(AppHost.texts(page).contains("Retry"));
    }

    @Test
    public void searchListsTheMatchesOfTheTypedWord() throws Exception {
        MainActivity main = AppHost.launchToMain();
        tapTab(main, 1);
        View page = page(main, 1).getView();
        EditText field = (EditText) page.findViewById(R.id.ed_search);

        // With the field empty the search is refused with the info_empty toast and no request.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(main.getString(R.string.info_empty), ShadowToast.getTextOfLatestToast());

        field.setText("piano");
        // Offline is checked after emptiness: a typed word and no network give the
        // info_lose_internet toast.
        shadowOf(network).setActiveNetworkInfo(null);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(main.getString(R.string.info_lose_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(network).setActiveNetworkInfo(online);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final AbsListView list = (AbsListView) page.findViewById(R.id.list_tracks);
        AppHost.runUntil(() -> list.getChildCount() > 0);
        // The search word comes first because the EditText's own text is part of the page's texts,
        // then three rows of title, channel and duration.
        assertEquals("piano|Morning Piano Sketches|Harbor Lane Studio|03:25|Late Night Jazz Trio|Blue Lantern Sessions|12:40|"
                + "Hanoi Rain Ballad|Old Quarter Sound|04:58|", AppHost.texts(page));
    }

    /** A chart shorter than every ad position (Vietnam's has one video) is shown once and stays. */
    @Test
    @Config(qualifiers = "vi-rVN")
    public void aChartTooShortForAdsIsShownOnce() throws Exception {
        MainActivity main = AppHost.launchToMain();
        final AbsListView list = (AbsListView) page(main, 0).getView().findViewById(R.id.list_tracks);
        AppHost.runUntil(() -> list.getChildCount() > 0);
        Adapter shown = list.getAdapter();
        // Ten rounds of 100 ms of looper time with short real sleeps give background work a chance
        // to post a new adapter if it were going to.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The same adapter instance proves the list was not rebuilt after its first fill.
        assertSame(shown, list.getAdapter());
        assertEquals("Hanoi Rain Ballad|Old Quarter Sound|04:58|", AppHost.texts(list));
    }

    @Test
    public void genreOpensItsVideosUnderItsNameAndBackReturnsHomeThenLeaves() throws Exception {
        MainActivity main = AppHost.launchToMain();
        tapTab(main, 2);
        // Index 2 is the Genres page; the grid lists its genres in server order.
        AbsListView grid = (AbsListView) page(main, 2).getView().findViewById(R.id.grid_genres);
        assertEquals("Genres", main.getSupportActionBar().getTitle());
        assertTrue(AppHost.texts(grid).startsWith("Lo-Fi|Jazz|Piano|Folk|"));

        // Index 1 in the grid is Jazz, whose title replaces Genres in the action bar.
        View genre = openGenre(main, 1);
        assertEquals("Jazz", main.getSupportActionBar().getTitle());
        assertTrue(AppHost.texts(genre).contains("Late Night Jazz Trio|Blue Lantern Sessions|12:40|"));
        // The genre page is laid over the home fragment, which is hidden rather than removed.
        assertFalse(main.findViewById(R.id.fragment_home).isShown());

        // The first back pops only the genre page: title and home return and the activity stays.
        pressBack(main);
        assertEquals("Genres", main.getSupportActionBar().getTitle());
        assertTrue(main.findViewById(R.id.fragment_home).isShown());
        assertFalse(main.isFinishing());

        // With nothing left to pop, the next back finishes the activity.
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void optionsMenuRatesSharesContactsAndOpensTheFavorites() throws Exception {
        MainActivity main = AppHost.launchToMain();
        Menu menu = ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu();
        String shown = "";
        // Hidden items are skipped, so only the four items visible with no player running are
        // listed.
        for (int i = 0; i < menu.size(); i++) {
            shown += menu.getItem(i).isVisible() ? menu.getItem(i).getTitle() + "|" : "";
        }
        assertEquals("Rate me|Favorites|Share app|Contact us|", shown);
        String store = "https://play.google.com/store/apps/details?id=floating.hd.player";

        // Rate me starts an ACTION_VIEW intent on the app's store page.
        shadowOf(main).clickMenuItem(R.id.action_rate_me);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());

        // Share starts a chooser; the shared text sits in the inner intent carried as
        // EXTRA_INTENT.
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // info_share_app is formatted with the app name and the store page, in that order.
        assertEquals(main.getString(R.string.info_share_app, main.getString(R.string.app_name), store),
                share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(main).clickMenuItem(R.id.action_contact);
        // Contact us also goes through a chooser, whose inner intent is a mailto SENDTO.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        shadowOf(main).clickMenuItem(R.id.action_favorite);
        // Favorites is added as a fragment with this tag; the wait covers the pending transaction.
        AppHost.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_FAVORITE") != null);
        assertEquals("Favorites", main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_FAVORITE").isVisible());
    }

    @Test
    public void goToUrlShowsThePageUnderItsTitle() throws Exception {
        MainActivity main = AppHost.launchToMain();
        // goToUrl only starts ActivityShowUrl; the test builds that activity from the started
        // intent to see what it shows.
        main.goToUrl("Privacy", "https://example.org/privacy");
        ActivityShowUrl page = Robolectric.buildActivity(ActivityShowUrl.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Privacy", page.getSupportActionBar().getTitle());
        assertEquals("https://example.org/privacy", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** MainActivity listens to the network only when it starts offline: Top chart then reloads. */
    @Test
    public void topChartReloadsWhenTheNetworkComesBack() throws Exception {
        // Starting offline is what makes MainActivity register for connectivity changes, as the
        // method's comment states.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = AppHost.launchToMain();
        shadowOf(network).setActiveNetworkInfo(online);
        // The broadcast stands for the system's connectivity change; MainActivity reacts by
        // reloading the Top chart.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final AbsListView list = (AbsListView) page(main, 0).getView().findViewById(R.id.list_tracks);
        AppHost.runUntil(() -> list.getChildCount() > 0);
        assertTrue(AppHost.texts(list).contains("Monsoon Dance Medley|"));
    }

    /** Offline, a failed request, the retry; the videos are kept, so a second visit asks nothing. */
    @Test
    public void genrePageTellsWhyItHasNoVideosAndKeepsThemOnceFetched() throws Exception {
        // Online at launch, so the Top chart loads normally; only the genre page is opened
        // offline.
        MainActivity main = AppHost.launchToMain();
        tapTab(main, 2);
        shadowOf(network).setActiveNetworkInfo(null);
        // Index 2 in the grid is Piano; openGenre returns once the page shows any text, here the
        // offline message.
        View genre = openGenre(main, 2);
        assertEquals("No internet connection|Retry|", AppHost.texts(genre));

        shadowOf(network).setActiveNetworkInfo(online);
        // Online but with the server stopped, the retry fails and the page shows info_server_error
        // instead.
        server.stop(0);
        genre.findViewById(R.id.btn_retry).performClick();
        AppHost.runUntil(() -> AppHost.texts(genre).startsWith(main.getString(R.string.info_server_error)));

        // A new server on the same AppHost setup lets the next retry succeed and fill the genre's
        // videos.
        server = AppHost.startDevice();
        genre.findViewById(R.id.btn_retry).performClick();
        AppHost.runUntil(() -> AppHost.texts(genre).contains("Morning Piano Sketches|"));

        // Favorites over the genre page: back returns to the genre under its name.
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        // Favorites is laid over the genre page; the back press below pops it and restores Piano
        // as the title.
        AppHost.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_FAVORITE") != null);
        pressBack(main);
        assertEquals("Piano", main.getSupportActionBar().getTitle());
        assertTrue(genre.isShown());

        pressBack(main);
        // With the server stopped, reopening Piano still lists its videos, so they came from what
        // was kept after the first fetch.
        server.stop(0);
        assertTrue(AppHost.texts(openGenre(main, 2)).contains("Morning Piano Sketches|"));
    }

    @Test
    public void searchTellsNoMatchAndAFailedRequest() throws Exception {
        MainActivity main = AppHost.launchToMain();
        tapTab(main, 1);
        View page = page(main, 1).getView();
        EditText field = (EditText) page.findViewById(R.id.ed_search);
        field.setText("zzz");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // No match shows the word and a "No video" line and nothing else.
        AppHost.runUntil(() -> AppHost.texts(page).equals("zzz|No video|"));

        // Stopping the server makes the same search fail; the failure is reported as a toast
        // rather than on the page.
        server.stop(0);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.runUntil(() -> main.getString(R.string.info_server_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** After a rotation HomeFrag hands on to the pages on show, not to new ones never attached. */
    @Test
    public void homeHandsOnToThePagesOnShowAfterARotation() throws Exception {
        // A controller built on the launch's intent is needed so the activity can be recreated
        // below.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                AppHost.launchToMain().getIntent()).setup();
        // The Genres tab is chosen before the recreation, so the restored title proves the
        // selected tab was saved.
        tapTab(home.get(), 2);
        // A rotation recreates the activity from its saved state.
        home.recreate();
        MainActivity main = home.get();
        assertEquals("Genres", main.getSupportActionBar().getTitle());

        // After recreation the Top chart page must be the fragment on show, not a new one that
        // never got a view.
        tapTab(main, 0);
        final AbsListView list = (AbsListView) page(main, 0).getView().findViewById(R.id.list_tracks);
        AppHost.runUntil(() -> list.getChildCount() > 0);
        // The heart is the favorite toggle of the first row.
        final TextView heart = (TextView) list.getChildAt(0).findViewById(R.id.img_favorite);
        heart.performClick();
        // The heart icon string is HTML, so it is decoded before comparing it to the TextView's
        // text; the row is looked up again because the list may rebind it.
        AppHost.runUntil(() -> Html.fromHtml(main.getString(R.string.icon_heart)).toString().equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.img_favorite)).getText().toString()));
    }

    /**
     * Returns the home fragment's child page at that index; the order matches the tabs, 0 Top
     * chart to 3 Playlist.
     */
    private static Fragment page(MainActivity main, int index) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_home)
                .getChildFragmentManager().getFragments().get(index);
    }

    private static void tapTab(MainActivity main, int index) throws Exception {
        // The TabLayout's first child holds the tab views, so its child at the index is that tab's
        // view to click; the wait covers the pager's switch.
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        AppHost.runUntil(() -> tabs.getSelectedTabPosition() == index);
    }

    /** Taps the genre at that place in the grid and returns its page once it has loaded. */
    private static View openGenre(MainActivity main, int index) throws Exception {
        // The genre grid lives on the Genres page, so that tab must already be selected.
        AbsListView grid = (AbsListView) page(main, 2).getView().findViewById(R.id.grid_genres);
        grid.getChildAt(index).findViewById(R.id.layout_root).performClick();
        // The page counts as loaded once it is added and shows any text, which may be videos or an
        // offline or error message.
        AppHost.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag(GENRE_TAG) != null
                && !AppHost.texts(main.getSupportFragmentManager().findFragmentByTag(GENRE_TAG).getView()).isEmpty());
        return main.getSupportFragmentManager().findFragmentByTag(GENRE_TAG).getView();
    }

    private static void pressBack(MainActivity main) throws Exception {
        // Only the key-down is dispatched, which is what MainActivity's back handling reacts to
        // here.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // An always-true condition just lets queued main-thread work from the back press run
        // before the caller asserts.
        AppHost.runUntil(() -> true);
    }
}
