/*
 * Static helpers shared by the Robolectric tests and AppStart. startDevice runs the
 * YoutubeApiStandIn server and points the app's API client at it. launchToMain drives SplActivity
 * through to MainActivity. runUntil pumps the paused main looper while worker threads finish.
 * texts flattens a view tree into its visible strings. Callers run startDevice before launchToMain
 * so the API address is set when the app starts. The only state left behind is the youtube.api.url
 * system property and the mounted storage state.
 */
package floating.hd.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import floating.hd.player.view.MaterialDesignIconView;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.YoutubeApiStandIn;

/**
 * The host's part for the start and the tests: the YouTube Data API stand-in on 127.0.0.1, the
 * device's storage mounted, and the launcher's start of SplActivity run until MainActivity.
 */
public final class AppHost {

    /**
     * Private constructor: the class has only static members.
     */
    private AppHost() {
    }

    /** Starts the stand-in on a free port and points the app's API client at it. */
    public static HttpServer startDevice() throws Exception {
        // Port 0 takes any free port; the port actually bound is read back from the server's
        // address.
        HttpServer server = YoutubeApiStandIn.start(0);
        System.setProperty("youtube.api.url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/youtube/v3");
        // Code that checks the external storage state sees it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return server;
    }

    /** Runs the main looper, and the app's worker threads, until the condition holds (at most 20 s). */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 20000 ms of wall-clock time; when it passes, an AssertionError fails the
        // caller.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round advances the main looper's clock by 100 ms, which runs posted and delayed
            // tasks. It then sleeps 20 ms of real time so other threads can progress and post
            // their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // One last idle after the condition holds runs whatever was posted in the same step.
        ShadowLooper.idleMainLooper();
    }

    /** Launches SplActivity as the launcher does and runs it until it starts MainActivity. */
    public static MainActivity launchToMain() throws Exception {
        // The package's launch intent starts SplActivity with the same intent the launcher sends.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final SplActivity splash = Robolectric.buildActivity(SplActivity.class, launcher).setup().get();
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // MainActivity is built from the intent SplActivity actually started, so any extras it set
        // carry over.
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** The texts on show under a view, each followed by "|" (icons left out). */
    public static String texts(View view) {
        // Views that are missing, not visible or icons add nothing. Recursion stops at a hidden
        // group, so its children are skipped too.
        if (view == null || view.getVisibility() != View.VISIBLE || view instanceof MaterialDesignIconView) {
            return "";
        }
        if (view instanceof TextView) {
            // Empty TextViews add nothing, which keeps stray "|" separators out.
            return ((TextView) view).length() > 0 ? ((TextView) view).getText() + "|" : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
