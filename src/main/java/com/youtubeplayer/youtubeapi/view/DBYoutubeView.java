/*
 * Loads the bundled player page into itself when built, and talks to it in both directions.
 * Commands go in as javascript: URLs, and the page calls back the YoutubeBridge methods. The
 * bridge stores the init flag, state, position and duration in volatile fields that the getters
 * read from any thread, and hands ready, error and state changes to the two listeners on the main
 * thread. isInitDone tells whether the page has reported ready, and releasePlayer silences the
 * view before it is dropped.
 */
package com.youtubeplayer.youtubeapi.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Scanner;

/**
 * A WebView hosting the YouTube IFrame player of assets/youtube_player.html. The page reports to
 * the bridge object registered as "DBYoutubeBridge"; the commands go to the page's functions
 * loadVideoById, playVideo, pauseVideo and seekTo. States are the IFrame player's: 1 playing,
 * 2 paused, 0 ended (-1 unstarted, 3 buffering, 5 cued). Times are in seconds.
 */
public class DBYoutubeView extends WebView {

    public interface OnInitYoutubeListener {
        public void onInitSuccess();

        public void onInitError();
    }

    public interface OnYoutubeStateListener {
        public void onUpdateState(int state);
    }

    public static final String BRIDGE_NAME = "DBYoutubeBridge";

    public static final String PAGE_ASSET = "youtube_player.html";

    /**
     * The page is given the player's own origin, which the IFrame player needs to play.
     */
    public static final String PAGE_BASE_URL = "https://www.youtube.com";

    /**
     * onReady sets this true and releasePlayer sets it back to false. It is volatile because the
     * bridge thread writes it and other threads read it.
     */
    private volatile boolean initDone;

    /**
     * -1 (unstarted) until the page reports a state.
     */
    private volatile int state = -1;

    /**
     * Whole seconds, with the fraction cut from the page's double values.
     */
    private volatile long currentPos;

    private volatile long duration;

    private OnInitYoutubeListener initListener;

    private OnYoutubeStateListener stateListener;

    private Handler mainHandler;

    public DBYoutubeView(Context context) {
        super(context);
        setupPlayer();
    }

    public DBYoutubeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPlayer();
    }

    public DBYoutubeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupPlayer();
    }

    private void setupPlayer() {
        mainHandler = new Handler(Looper.getMainLooper());
        getSettings().setJavaScriptEnabled(true);
        // setMediaPlaybackRequiresUserGesture exists from API 17 on. Without it, playback started
        // by script would wait for a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        setWebChromeClient(new WebChromeClient());
        // Without a WebViewClient, the page's navigations would open outside this view.
        setWebViewClient(new WebViewClient());
        // Registered before the page loads, so the page's script finds the bridge object under
        // this name.
        addJavascriptInterface(new YoutubeBridge(), BRIDGE_NAME);
        // A missing or unreadable asset is only printed: the view stays blank, and no listener is
        // ever called.
        try {
            // The \A delimiter makes next() return the whole asset as one token.
            Scanner scanner = new Scanner(getContext().getAssets().open(PAGE_ASSET), "UTF-8").useDelimiter("\\A");
            String page = scanner.next();
            scanner.close();
            loadDataWithBaseURL(PAGE_BASE_URL, page, "text/html", "UTF-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * What the page calls. The WebView calls it on a background thread, so the listeners are
     * called through the main looper.
     */
    public class YoutubeBridge {

        @JavascriptInterface
        public void onReady() {
            // Set before the post, so isInitDone already returns true before onInitSuccess runs.
            initDone = true;
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The listener is read when the post runs, so one set or cleared in between
                    // decides who is called.
                    if (initListener != null) {
                        initListener.onInitSuccess();
                    }
                }
            });
        }

        /**
         * The IFrame API could not be loaded (code -1) or the player reported an error code.
         */
        @JavascriptInterface
        public void onError(int code) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (initListener != null) {
                        initListener.onInitError();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onStateChange(final int newState) {
            // Stored at once for getState. Each post carries its own newState, so the listener
            // receives every change in order, even after a later state has been stored.
            state = newState;
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onUpdateState(newState);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onTime(double currentSec, double durationSec) {
            // The cast drops the fraction, so 12.9 s reads as 12. Nothing is posted, so only
            // polling getCurrentPos and getDuration shows the time.
            currentPos = (long) currentSec;
            duration = (long) durationSec;
        }
    }

    public boolean isInitDone() {
        return initDone;
    }

    public int getState() {
        return state;
    }

    public long getCurrentPos() {
        return currentPos;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Position and duration read 0 until the page reports the new video's time.
     */
    public void loadVideoAtTime(String videoId, int startSec) {
        currentPos = 0;
        duration = 0;
        // Example: ("abc", 30) runs loadVideoById('abc',30) in the page.
        loadUrl("javascript:loadVideoById('" + videoId + "'," + startSec + ")");
    }

    public void playVideo() {
        loadUrl("javascript:playVideo()");
    }

    public void pauseVideo() {
        loadUrl("javascript:pauseVideo()");
    }

    public void seekTo(int sec) {
        loadUrl("javascript:seekTo(" + sec + ")");
    }

    /**
     * Stops the page and its reports; destroy() is still the WebView's own.
     */
    public void releasePlayer() {
        initDone = false;
        initListener = null;
        stateListener = null;
        // Drops listener calls that were posted but have not yet run, so none arrives after
        // release.
        mainHandler.removeCallbacksAndMessages(null);
        loadUrl("about:blank");
    }

    public void setOnInitYoutubeListener(OnInitYoutubeListener listener) {
        this.initListener = listener;
    }

    public void setOnYoutubeStateListener(OnYoutubeStateListener listener) {
        this.stateListener = listener;
    }
}
