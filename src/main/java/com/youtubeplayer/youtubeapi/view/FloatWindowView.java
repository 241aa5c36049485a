/*
 * Base of a floating window view that runs without an Activity. Every constructor goes through
 * init, which stores the context, takes the shared VideoDataMng instance and makes a main-thread
 * Handler, and only then calls the subclass hook onCreated. Back key events end here and become
 * one onBackPress call per release, while other keys take the normal dispatch. runOnUiThread posts
 * through the same Handler that onDestroy clears, so work that was posted but has not yet run is
 * dropped when the window is destroyed.
 */
package com.youtubeplayer.youtubeapi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.youtubeplayer.youtubeapi.manager.VideoDataMng;

/**
 * A view that a service adds to the WindowManager as a floating window. It has no Activity, so it
 * gives its subclasses the few Activity-like calls they need: content setup, back press, toasts and
 * running on the UI thread.
 */
public abstract class FloatWindowView extends RelativeLayout {

    protected Context mContext;

    public VideoDataMng mVideoMng;

    /**
     * Only stored here: the getter and setter below read and write it with no other effect in this
     * class.
     */
    private boolean isMinimizePlayer;

    private Handler mainHandler;

    public FloatWindowView(Context context) {
        super(context);
        init(context);
    }

    public FloatWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatWindowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mVideoMng = VideoDataMng.getInstance();
        // The Handler is made before onCreated, so a subclass can already call runOnUiThread from
        // its hook.
        mainHandler = new Handler(Looper.getMainLooper());
        onCreated();
    }

    /**
     * Called once from the constructor, after mContext and mVideoMng are set.
     */
    public abstract void onCreated();

    public abstract void setContentView();

    public void onDestroy() {
        // A null token removes every pending Runnable and message of this Handler, meaning
        // whatever runOnUiThread posted that has not run yet.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The window gets the back key itself, as there is no Activity to receive it.
     */
    public void onBackPress() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPress();
            }
            // Both the down and the up event are consumed, so the back key never goes on to super.
            // Only the up event calls onBackPress, so one press gives one call.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean isMinimizePlayer() {
        return isMinimizePlayer;
    }

    public void setMinimizePlayer(boolean isMinimizePlayer) {
        this.isMinimizePlayer = isMinimizePlayer;
    }

    public void showToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Like Activity.runOnUiThread: runs at once on the main thread, otherwise posts to it.
     */
    public void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
