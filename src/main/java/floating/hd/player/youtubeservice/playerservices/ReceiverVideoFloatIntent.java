/*
 * Receives broadcasts for the floating video player and passes them on to ServiceFloatVideo as
 * service start commands. The stop, show-full, toggle, next and previous actions arrive prefixed
 * with the package name and are forwarded unchanged. A media button broadcast becomes a stop when
 * nothing is playing, or when the key is the headset hook or media stop. The playing list is read
 * from the shared VideoDataMng instance on each broadcast.
 */
package floating.hd.player.youtubeservice.playerservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.youtubeplayer.youtubeapi.manager.VideoDataMng;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import floating.hd.player.utils.StringUtils;

import java.util.ArrayList;

public class ReceiverVideoFloatIntent extends BroadcastReceiver implements
        FloatVideoConstants {
    public static final String TAG = ReceiverVideoFloatIntent.class
            .getSimpleName();
    /**
     * Copy of the current playing list, refreshed at the start of each onReceive and read only by
     * the media button branch.
     */
    private ArrayList<YoutubeObject> playingTracks;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (StringUtils.isEmptyString(action)) {
            return;
        }
        playingTracks = VideoDataMng.getInstance()
                .getListPlayingTrackObjects();
        // Actions are matched as package name plus suffix, for example "<package>.action.STOP".
        // Only the bare suffix is passed on, because startServiceAction adds the prefix back.
        if (action.equals(context.getPackageName() + ACTION_STOP)) {
            startServiceAction(context, ACTION_STOP);
        } else if (action
                .equals(context.getPackageName() + ACTION_SHOW_FULL)) {
            startServiceAction(context, ACTION_SHOW_FULL);
        } else if (action.equals(context.getPackageName() + ACTION_TOGGLE)) {
            startServiceAction(context, ACTION_TOGGLE);
            Log.d("KELLVEM", "FLoatIntentService");
        } else if (action.equals(context.getPackageName() + ACTION_NEXT)) {
            startServiceAction(context, ACTION_NEXT);
            Log.d("KELLVEM", "FLoatIntentService");
        } else if (action.equals(context.getPackageName() + ACTION_PREVIOUS)) {
            startServiceAction(context, ACTION_PREVIOUS);
        } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            // With a missing or empty playing list there is nothing to control, so any media
            // button broadcast stops the service.
            if (playingTracks == null || playingTracks.size() == 0) {
                startServiceAction(context, ACTION_STOP);
                return;
            }
            KeyEvent event = (KeyEvent) intent.getExtras().get(
                    Intent.EXTRA_KEY_EVENT);
            // One key press sends both a down and an up event, so acting only on down keeps a
            // single press from firing twice.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    startServiceAction(context, ACTION_STOP);
                    break;
                default:
                    break;
            }
        }
    }

    private void startServiceAction(Context context, final String action) {
        // Builds an explicit intent to ServiceFloatVideo whose action has the same
        // package-prefixed form this receiver matches.
        Intent videoFloatService = new Intent(context, ServiceFloatVideo.class);
        videoFloatService.setAction(context.getPackageName() + action);
        context.startService(videoFloatService);
    }
}
