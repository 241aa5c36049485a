package floating.hd.player;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import floating.hd.player.youtubeservice.playerservices.FloatVideoConstants;
import floating.hd.player.youtubeservice.playerservices.ServiceFloatVideo;

/**
 * Lock screen that dims the display and tells the float-video service to lock while it is in
 * front. A double tap on the lock icon is the only way out.
 */
public class BSaver extends Activity implements FloatVideoConstants {
	ImageView lockIcon;
	boolean unlocked;
	private ContentResolver contentResolver;
	private Window window;
	private int originalBrightness, lockBrightness, originalBrightnessMode;
	// Set once a fresh instance has taken the lock over, so this one's onDestroy leaves it alone.
	boolean handedOver;
	protected PowerManager.WakeLock mWakeLock;
	int tapCount = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bttsaver);

		unlocked = false;

		contentResolver = getContentResolver();
		window = getWindow();
		try {
			// The user's mode is saved first, so that auto-brightness comes back on unlock. A fresh
			// instance started on focus loss is handed both saved values, as the screen is dim by then.
			originalBrightnessMode = getIntent().getIntExtra("originalBrightnessMode", Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL));
			// Brightness is switched to manual mode first so the value written later is used
			// instead of auto-brightness. Writing Settings.System needs the WRITE_SETTINGS
			// permission.
			Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			// Saved so that both unlocking and onDestroy can restore it.
			originalBrightness = getIntent().getIntExtra("originalBrightness", Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS));
			// SCREEN_BRIGHTNESS is in the range 0 to 255, so 20 is a dim level.
			lockBrightness= 20;
		} catch (Settings.SettingNotFoundException e) {
			Log.e("Error", "Cannot access system brightness");
			e.printStackTrace();
		}


		lockIcon = (ImageView) findViewById(R.id.unLock);

		// a double tap on the lock icon unlocks the screen
		lockIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapCount++;
				Handler handler = new Handler();

				Runnable r = new Runnable() {

					@Override
					public void run() {
						tapCount = 0;
					}
				};

				// The first tap starts a 250 ms window that resets the count. A second tap inside
				// that window unlocks. A second tap after it counts as a first tap again.
				if (tapCount == 1) {
					handler.postDelayed(r, 250);
				} else if (tapCount == 2) {
					tapCount = 0;
					Intent intent = new Intent(BSaver.this, SplActivity.class);
					startActivity(intent);
					startServicLock(".action.UNLOCK");
					setBrilhoInit(originalBrightness);
					Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, originalBrightnessMode);
					// Set in the same UI-thread callback that starts SplActivity, so the focus
					// loss that follows does not relaunch this screen.
					unlocked = true;
					lockIcon.setImageDrawable(ContextCompat.getDrawable(BSaver.this,R.drawable.icon_lock_open));
					// Waits 500 ms so the open-lock icon stays visible before the activity closes.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					}, 500);
				}
			}
		});
		setBrilhoInit(lockBrightness);
	}


	/**
	 * Back does nothing here, so only the double tap leaves the lock screen.
	 */
	@Override
	public void onBackPressed() {
	}



	/**
	 * The service is told LOCK in onResume and UNLOCK in onPause, so it is locked only while this
	 * screen is in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		startServicLock(".action.UNLOCK");
	}

	@Override
	protected void onResume() {
		startServicLock(".action.LOCK");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (!handedOver) {
			setBrilhoInit(originalBrightness);
			Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, originalBrightnessMode);
			startServicLock( ".action.UNLOCK");
		}
		super.onDestroy();
	}

	/**
	 * Losing focus while still locked starts a fresh instance and finishes this one. The fresh one
	 * keeps the lock and restores the brightness and mode saved here.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// keep the lock screen in front until it is unlocked
		if (!hasFocus && !unlocked) {
			Intent i = new Intent(this, BSaver.class);
			i.putExtra("originalBrightness", originalBrightness);
			i.putExtra("originalBrightnessMode", originalBrightnessMode);
			startActivity(i);
			handedOver = true;
			finish();
		}
	}

	public void startServicLock(String action) {
		Intent i = new Intent(this, ServiceFloatVideo.class);
		// The action is the package name followed by the suffix, so each suffix passed in must
		// start with a dot.
		i.setAction(getPackageName() + action);
		startService(i);
	}

	public void setBrilhoInit(int brightnessInit) {
		Settings.System.putInt(getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
				brightnessInit);
	}

}
