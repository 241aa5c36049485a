/*
 * Runs the app end to end to its home screen and records what it shows instead of asserting. It
 * waits for the current page's list to fill and its artwork to load. It then prints the action bar
 * title, the tabs and each row's text, and draws the window into a PNG. Native graphics mode with
 * the fixed qualifiers renders real pixels for a 360×640 dp xhdpi screen.
 */
package floating.hd.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (not part of the test run): mvn -B test -Dtest=AppStart
 * Starts the YouTube Data API stand-in, launches the app to its home, prints what the screen shows
 * and saves it as target/screen-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.startDevice();
        MainActivity main = AppHost.launchToMain();
        // The list comes from the child fragment at the pager's current item inside fragment_home,
        // so it is the page on show.
        final ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        final ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_home)
                .getChildFragmentManager().getFragments().get(pager.getCurrentItem()).getView().findViewById(R.id.list_tracks);
        AppHost.runUntil(() -> list.getChildCount() > 0);
        // The artwork loads after the rows show: wait until no row shows the default image.
        final Drawable.ConstantState placeholder = main.getResources().getDrawable(R.drawable.ic_rect_music_default).getConstantState();
        AppHost.runUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView cover = (ImageView) list.getChildAt(i).findViewById(R.id.img_songs);
                // Rows without img_songs are skipped and do not hold up the wait.
                if (cover != null && cover.getDrawable().getConstantState() == placeholder) {
                    return false;
                }
            }
            return true;
        });

        System.out.println("== " + main.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        StringBuilder line = new StringBuilder();
        // The selected tab is shown in brackets and the others are padded with spaces: tabs A, B,
        // C with B selected print " A [B] C ".
        for (int i = 0; i < tabs.getTabCount(); i++) {
            line.append(i == tabs.getSelectedTabPosition() ? "[" + tabs.getTabAt(i).getText() + "]" : " " + tabs.getTabAt(i).getText() + " ");
        }
        System.out.println(line);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + AppHost.texts(list.getChildAt(i)));
        }

        View screen = main.getWindow().getDecorView();
        // Sized to the laid-out decor view, which covers the whole window including the action
        // bar; 360×640 dp at xhdpi's factor of 2 is 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-home.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen-home.png");
    }

}
