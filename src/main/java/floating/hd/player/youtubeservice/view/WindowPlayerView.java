/*
 * An Android floating window view that plays YouTube videos and shows overlaid playback controls
 * above a two-page pager holding the current queue and recommendations. onCreated prepares the
 * image loader, fonts, a themed context and the analytics tracker, then setContentView inflates
 * the layout and setupYoutubePlayer registers the player's init and state listeners. Once the
 * player reports init success it plays the current track from mVideoMng, and state events then
 * drive the spinner, the play icon, notification updates and repeat or advance at the end. The
 * control overlay and pager pages are built lazily on onShowFullWindow and torn down on back,
 * while two Handlers run a one-second position refresh and a control auto-hide. Queue edits and
 * lookups run on a background executor and post UI work back through runOnUiThread.
 */
package floating.hd.player.youtubeservice.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youtubeplayer.youtubeapi.constants.IDBYoutubeConstants;
import com.youtubeplayer.youtubeapi.executor.DBExecutorSupplier;
import com.youtubeplayer.youtubeapi.fragment.DBPageFragment;
import com.youtubeplayer.youtubeapi.fragment.DBPageFragmentAdapter;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;
import com.youtubeplayer.youtubeapi.setting.YoutubeSettingManager;
import com.youtubeplayer.youtubeapi.utils.YoutubeUtils;
import com.youtubeplayer.youtubeapi.view.DBYoutubeView;
import com.youtubeplayer.youtubeapi.view.FloatWindowView;

import floating.hd.player.BSaver;
import floating.hd.player.PlayerApplication;
import floating.hd.player.R;
import floating.hd.player.actfragments.DBPageFragCurrQueue;
import floating.hd.player.actfragments.DBPageFragRecommendation;
import floating.hd.player.constants.Constants;
import floating.hd.player.dbtasks.CallbackIDB;
import floating.hd.player.mObj.ObjectPlaylist;
import floating.hd.player.mngrData.DataManagerTotal;
import floating.hd.player.utils.LogDB;
import floating.hd.player.utils.StringUtils;
import floating.hd.player.utils.Utilsapp;
import floating.hd.player.view.MaterialDesignIconView;
import floating.hd.player.view.ViewPagerDB;
import floating.hd.player.view.ViewSlider;
import floating.hd.player.youtubeservice.playerservices.ServiceFloatVideo;

import java.util.ArrayList;

/**
 * Acts as the single click listener for every overlay button and for the minimized-mode touch
 * catcher, dispatching on view id in onClick.
 */
public class WindowPlayerView extends FloatWindowView implements View.OnClickListener, IDBYoutubeConstants {

	/**
	 * Callbacks raised to whatever object registered through setOnWindowPlayerListener; every call
	 * site skips them when no listener is set.
	 */
	public interface OnWindowPlayerListener {
		public void onThumbnailVideo();

		public void onShowNotification();

		public void onViewFullMode();

		public void onErrorVideo();

		/**
		 * Receives the flag value after toggleFullScreen has flipped it.
		 */
		public void onFullScreenVideo(boolean isFullScreen);
	}

	public static final String TAG = WindowPlayerView.class.getSimpleName();

	/**
	 * Each id is looked up in the inflated item_control layout and its result is used directly, so
	 * every id listed must exist there.
	 */
	public static final int[] REST_BUTTONS = { R.id.btn_back, R.id.btn_play, R.id.btn_previous, R.id.btn_next, R.id.btn_shuffle, R.id.btn_repeat, R.id.btn_full_screen, R.id.btn_close, R.id.btn_thumbnail, R.id.btn_lock };

	/**
	 * Milliseconds that hideHandler waits before hiding the overlay when showControlView is called
	 * with isAuto true.
	 */
	public static final int TIME_AUTO_HIDE = 3000;

	private ViewSlider seekBar;

	private TextView currentTimeText;

	private TextView durationText;

	private MaterialDesignIconView playButton;

	private MaterialDesignIconView fullScreenButton;

	private MaterialDesignIconView shuffleButton;

	private MaterialDesignIconView repeatButton;

	/**
	 * Built once in onCreated; of the typefaces only mTypefaceNormal is applied in this class, to
	 * the two time labels.
	 */
	public DataManagerTotal mTotalMng;
	public DisplayImageOptions mTrackOptions;
	public Typeface mTypefaceNormal, mTypefaceLight, mTypefaceBold, mTypefaceItalic;

	private DBYoutubeView youtubeView;

	private ProgressBar progressBar;

	private View controlView;

	private ImageView imgTouchTotal;

	/**
	 * positionHandler carries the one-second refresh loop; hideHandler holds at most one pending
	 * hide, because showControlView clears it before posting.
	 */
	private Handler positionHandler, hideHandler;

	private RelativeLayout controlContainer;

	private ViewPagerDB viewPager;

	private TabLayout tabLayout;

	/**
	 * Stays null until setupViewPager runs, and onShowFullWindow uses that null to decide whether
	 * the pages still need creating.
	 */
	private ArrayList<DBPageFragment> fragments;

	private DBPageFragmentAdapter pagerAdapter;

	private DBPageFragRecommendation recommendationFragment;

	private DBPageFragCurrQueue queueFragment;

	private OnWindowPlayerListener windowListener;

	/**
	 * isFullScreen changes only in toggleFullScreen; isScreenOff is set by screenOff and screenOn
	 * and is checked on each playing event, so playback that starts while the screen is off is
	 * paused at once.
	 */
	private boolean isFullScreen, isScreenOff;

	/**
	 * All inflation, dialogs and popup menus go through this wrapper so they pick up the
	 * AppThemeFull style.
	 */
	private ContextThemeWrapper themeContext;

	private View rootView;

	private Tracker tracker;

	public WindowPlayerView(Context context) {
		super(context);
	}

	public WindowPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WindowPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run before anything else here, because setContentView and playVideo depend on
	 * themeContext and tracker created in this method.
	 */
	@Override
	public void onCreated() {
		// init manager
		mTotalMng = DataManagerTotal.getInstance();
		mTotalMng.initImageLoader(mContext);

		// init image config
		mTrackOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).delayBeforeLoading(300).showImageOnLoading(R.drawable.ic_rect_music_default).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();

		// init typeface
		mTypefaceNormal = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
		mTypefaceLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
		mTypefaceBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Bold.ttf");
		mTypefaceItalic = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Italic.ttf");

		// create theme context
		themeContext = new ContextThemeWrapper(mContext, R.style.AppThemeFull);

		// get tracker
		tracker = ((PlayerApplication) mContext.getApplicationContext()).getDefaultTracker();

		// Called last because inflation in setContentView needs themeContext.
		setContentView();
	}

	@Override
	public void setContentView() {
		// Inflated with a null parent, so the root's XML layout attributes are dropped; the
		// explicit MATCH_PARENT params on the next lines take their place.
		rootView = LayoutInflater.from(themeContext).inflate(R.layout.window_player_video, null);

		RelativeLayout.LayoutParams paramsContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(rootView, paramsContainer);

		imgTouchTotal = (ImageView) rootView.findViewById(R.id.img_touch_total);
		imgTouchTotal.setOnClickListener(this);

		// Consuming every touch on the background stops events from falling through to views
		// beneath the window.
		rootView.findViewById(R.id.img_bg).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		// A tap on the video area only acts in full mode while not loading: a paused player keeps
		// the controls up, any other state shows them with auto-hide. The event is always
		// consumed.
		rootView.findViewById(R.id.img_touch).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isMinimizePlayer() && progressBar.getVisibility() != View.VISIBLE) {
					// state 2: paused
					if (youtubeView.isInitDone() && youtubeView.getState() == 2) {
						showControlView(true, false);
					} else {
						showControlView(true, true);
					}
				}
				return true;
			}
		});

		// Hosts the control overlay; onConfigurationChanged resizes it between full size and a
		// fixed portrait height.
		controlContainer = (RelativeLayout) rootView.findViewById(R.id.layout_container);

		// create tab layout control main page
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		// First color is for unselected tabs, second for the selected one.
		tabLayout.setTabTextColors(getResources().getColor(R.color.alpha_colorAccent), getResources().getColor(R.color.colorAccent));

		// set mode tab
		tabLayout.setTabMode(TabLayout.MODE_FIXED);

		// set gravity tab
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		// add tab
		tabLayout.addTab(tabLayout.newTab().setText(R.string.title_current_queue));
		// Tab order must match the fragment order in setupViewPager, queue at 0 and recommendation
		// at 1, because tabs and pages are linked only by position.
		tabLayout.addTab(tabLayout.newTab().setText(R.string.title_recommendation));

		// init view pager
		viewPager = (ViewPagerDB) rootView.findViewById(R.id.view_pager);
		viewPager.setPagingEnabled(true);

		// init Youtube Player View
		youtubeView = (DBYoutubeView) rootView.findViewById(R.id.youtube_view);

		// init Handler
		hideHandler = new Handler();
		positionHandler = new Handler();

		// init youtube
		setupYoutubePlayer();
	}

	/**
	 * Builds the overlay once; controlView being null means "not built". onBackPress removes it
	 * and sets it back to null, so the next full show rebuilds it and rebinds every button and
	 * label field.
	 */
	private void initControlView() {
		if (controlView == null) {
			// init control view
			controlView = LayoutInflater.from(themeContext).inflate(R.layout.item_control, null);

			// add listener for buttons in control view
			controlView.findViewById(R.id.btn_back).setOnClickListener(this);
			// btn_back is also in REST_BUTTONS, so it simply receives the same listener twice.
			int size = REST_BUTTONS.length;
			for (int i = 0; i < size; i++) {
				controlView.findViewById(REST_BUTTONS[i]).setOnClickListener(this);
			}

			// init time text view
			currentTimeText = (TextView) controlView.findViewById(R.id.tv_current_time);
			currentTimeText.setTypeface(mTypefaceNormal);
			durationText = (TextView) controlView.findViewById(R.id.tv_duration);
			durationText.setTypeface(mTypefaceNormal);

			// init button
			repeatButton = (MaterialDesignIconView) controlView.findViewById(R.id.btn_repeat);
			shuffleButton = (MaterialDesignIconView) controlView.findViewById(R.id.btn_shuffle);
			playButton = (MaterialDesignIconView) controlView.findViewById(R.id.btn_play);
			fullScreenButton = (MaterialDesignIconView) controlView.findViewById(R.id.btn_full_screen);

			// init seek bar
			seekBar = (ViewSlider) controlView.findViewById(R.id.seekBar1);
			// The slider works in percent, 0 to 100, and onUpdatePosition and the seek listener
			// convert to and from player time.
			seekBar.setMax(100);
			seekBar.setOnValueChangedListener(new ViewSlider.OnValueChangedListener() {

				@Override
				public void onValueChanged(int value) {
					try {
						// seek while playing (1) or paused (2)
						if ((youtubeView.isInitDone() && youtubeView.getState() == 1) || youtubeView.getState() == 2) {
							// With a duration of 240 and a value of 25, 240 * 25 / 100f = 60.0, so
							// the player seeks to 60.
							int seekSec = (int) (youtubeView.getDuration() * value / 100f);
							youtubeView.seekTo(seekSec);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// update button in control view
			boolean isRepeat = YoutubeSettingManager.getRepeat(mContext);
			// Both toggle colors reflect the persisted settings at build time; onClick recolors
			// them when they change.
			repeatButton.setTextColor(getResources().getColor(isRepeat ? R.color.colorAccent : R.color.white_text));
			boolean isShuffle = YoutubeSettingManager.getShuffle(mContext);
			shuffleButton.setTextColor(getResources().getColor(isShuffle ? R.color.colorAccent : R.color.white_text));

			// add control view to player
			RelativeLayout.LayoutParams paramsControl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			controlContainer.addView(controlView, paramsControl);

			// When the player is ready and not loading, a paused player keeps the controls visible
			// while other states auto-hide them, and the play button shows pause only for state 1.
			// Otherwise the overlay starts hidden.
			if (youtubeView.isInitDone() && progressBar.getVisibility() != View.VISIBLE) {
				int state = youtubeView.getState();
				if (state == 2) {
					showControlView(true, false);
				} else {
					showControlView(true, true);
				}
				if (state == 1) {
					playButton.setText(Html.fromHtml(mContext.getString(R.string.icon_pause_outline)));
				} else {
					playButton.setText(Html.fromHtml(mContext.getString(R.string.icon_play_outline)));
				}
			} else {
				showControlView(false, false);
			}
			// The duration label comes from the track object, and the current time starts at
			// "00:00" until the position loop overwrites it.
			YoutubeObject mCurrSong = mVideoMng.getCurrentTrackObject();
			if (mCurrSong != null) {
				durationText.setText(YoutubeUtils.getStringDuration(mCurrSong.getDuration()));
				currentTimeText.setText("00:00");
			}

			// update position track
			onUpdatePosition();
		}
	}

	/**
	 * Polling refresh for the time label and slider, doing nothing while the overlay is absent. A
	 * duration of zero or less means not loaded yet and just reschedules. A position past the
	 * duration stops the loop. Example: position 30 of 120 gives 30 * 1f / 120 * 100 = 25 on the
	 * slider.
	 */
	public void onUpdatePosition() {
		if (controlView != null && currentTimeText != null && seekBar != null) {
			long position = youtubeView.getCurrentPos();
			long trackDuration = youtubeView.getDuration();
			if (trackDuration <= 0) {
				scheduleUpdatePosition();
			} else {
				if (trackDuration > 0 && position <= trackDuration) {
					// The position is multiplied by 1000 before formatting, the same formatter
					// that receives track durations elsewhere.
					currentTimeText.setText(YoutubeUtils.getStringDuration(position * 1000));
					seekBar.setValue((int) (position * 1f / trackDuration * 100));

					// update position track handler
					scheduleUpdatePosition();
				} else {
					// Clears every pending refresh, which ends the loop until the next
					// onUpdatePosition call.
					positionHandler.removeCallbacksAndMessages(null);
				}
			}
		}
	}

	/**
	 * One-shot repost after 1000 ms; the loop continues only because onUpdatePosition schedules
	 * again each time.
	 */
	private void scheduleUpdatePosition() {
		positionHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onUpdatePosition();
			}
		}, 1000);
	}

	/**
	 * Entry point into full mode: shows the pager, builds the overlay, and on the first call
	 * creates the pages; later calls instead re-run the queue page's setup before refreshing it.
	 * Any exception is printed and swallowed.
	 */
	public void onShowFullWindow() {
		try {
			showHideViewpager(true);
			initControlView();

			if (fragments == null) {
				setupViewPager();

				if (queueFragment != null) {
					queueFragment.invalidateTrackWithThread();
				}
			} else {
				if (queueFragment != null) {
					queueFragment.startSetupInfo();
					queueFragment.invalidateTrackWithThread();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showHideViewpager(boolean isVisible) {
		viewPager.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		tabLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Creates both pages with themeContext and this view, and sets the offscreen limit to 2 so
	 * neither page is destroyed when the other is shown. Swiping moves the tab through the page
	 * listener, and tapping a tab moves the page through the tab listener.
	 */
	private void setupViewPager() {
		// init adapter
		fragments = new ArrayList<>();

		// init current queue fragment
		queueFragment = new DBPageFragCurrQueue(themeContext, this, "FRAGMENT_QUEUE");
		fragments.add(queueFragment);

		// init recommendation fragment
		recommendationFragment = new DBPageFragRecommendation(themeContext, this, "FRAGMENT_RECOMMENDATION");
		fragments.add(recommendationFragment);

		pagerAdapter = new DBPageFragmentAdapter(fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(2);
		// set page change listener for view pager
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);

			}
		});

		// set tab listener change
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Tab position equals page index because tabs and fragments were added in the same
				// order.
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	/**
	 * Sets the flag even when the player is not playing, so a later playing event is paused by the
	 * state listener.
	 */
	public void screenOff() {
		try {
			if (youtubeView != null) {
				isScreenOff = true;
				if (youtubeView.isInitDone() && youtubeView.getState() == 1) {
					youtubeView.pauseVideo();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only clears the flag and does not resume playback.
	 */
	public void screenOn() {
		try {
			isScreenOff = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null next track from mVideoMng ends the call without action. Passing false makes playVideo
	 * refresh the queue page instead of setting the current index.
	 */
	public void nextVideo() {
		if (youtubeView != null) {
			if (!youtubeView.isInitDone()) {
				showToast(R.string.info_youtube_init);
			} else {
				YoutubeObject mObj = mVideoMng.getNextTrackObject(mContext);
				if (mObj != null) {
					playVideo(mObj, false);
				}
			}
		}
	}

	public boolean isPlaying() {
		// state 1: playing
		return youtubeView != null && youtubeView.isInitDone() && youtubeView.getState() == 1;
	}

	/**
	 * Only switches between playing (1) and paused (2); any other state, or a player not yet
	 * initialized, is ignored.
	 */
	public void togglePlaying() {
		try {
			if (youtubeView != null && youtubeView.isInitDone()) {
				int state = youtubeView.getState();
				if (state == 1) {
					youtubeView.pauseVideo();
				} else if (state == 2) {
					youtubeView.playVideo();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends an analytics screen view even before the player is ready, then needs a non-null object
	 * with a non-empty id. With isNeedSet true the current index is set off the UI thread before
	 * the queue page refreshes; with false only the queue refreshes. It then resets the labels,
	 * loads the video from time 0 and starts the related search.
	 */
	public void playVideo(final YoutubeObject mYoutubeObject, boolean isNeedSet) {
		if (youtubeView != null) {
			// send statistic
			if (mYoutubeObject != null) {
				// The screen name embeds the track title, so each video reports as its own screen.
				tracker.setScreenName("Float: " + mYoutubeObject.getTitle() + " - " + TAG);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}

			if (!youtubeView.isInitDone()) {
				showToast(R.string.info_youtube_init);
			} else {
				try {
					if (mYoutubeObject != null && !StringUtils.isEmptyString(mYoutubeObject.getId())) {
						if (windowListener != null) {
							windowListener.onShowNotification();
						}

						// with run on background
						if (isNeedSet) {
							// setCurrentIndex runs on the executor, and loadVideoAtTime below does
							// not wait for it.
							DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {

								@Override
								public void run() {
									mVideoMng.setCurrentIndex(mYoutubeObject);
									// update queue
									if (queueFragment != null) {
										queueFragment.invalidateTrack();
									}
								}
							});
						} else {
							if (queueFragment != null) {
								queueFragment.invalidateTrackWithThread();
							}
						}
						// setup info
						setUpInfoForTrack(mYoutubeObject);

						// load id
						youtubeView.loadVideoAtTime(mYoutubeObject.getId(), 0);

						// load related
						if (recommendationFragment != null) {
							recommendationFragment.startFindRelatedSong();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same as nextVideo but with the previous track; a null result plays nothing.
	 */
	public void prevVideo() {
		if (!youtubeView.isInitDone()) {
			showToast(R.string.info_youtube_init);
		} else {
			YoutubeObject mObj = mVideoMng.getPrevTrackObject(mContext);
			if (mObj != null) {
				playVideo(mObj, false);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The base class teardown runs first, then both handler queues are cleared so no posted
		// refresh or hide runs against released views.
		super.onDestroy();
		try {
			positionHandler.removeCallbacksAndMessages(null);
			hideHandler.removeCallbacksAndMessages(null);
			// The pages exist once the full window has been shown.
			for (int i = 0; fragments != null && i < fragments.size(); i++) {
				fragments.get(i).onDestroy();
			}
			if (youtubeView != null) {
				// The player is released before it is destroyed.
				youtubeView.releasePlayer();
				youtubeView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Buttons that are absent or not built yet never reach this method, so the field references
	 * below exist whenever their case runs.
	 */
	@Override
	public void onClick(View view) {
		mVideoMng.getCurrentTrackObject();
		switch (view.getId()) {
		case R.id.btn_back:
			onBackPress();
			break;
		// Leaving by thumbnail behaves exactly like back.
		case R.id.btn_thumbnail:
			onBackPress();
			break;
		case R.id.btn_close:
			// The stop request goes to ServiceFloatVideo as the action package name +
			// ".action.STOP".
			Intent intent = new Intent(mContext, ServiceFloatVideo.class);
			intent.setAction(mContext.getPackageName() + ".action.STOP");
			mContext.startService(intent);
			break;
		case R.id.btn_full_screen:
			toggleFullScreen();
			break;
		case R.id.btn_shuffle:
			// Flips the persisted shuffle setting, then recolors the button to match the new
			// value.
			boolean isShuffle = !YoutubeSettingManager.getShuffle(mContext);
			YoutubeSettingManager.setShuffle(mContext, isShuffle);
			shuffleButton.setTextColor(getResources().getColor(isShuffle ? R.color.colorAccent : R.color.white_text));
			break;
		case R.id.btn_repeat:
			boolean isRepeat = !YoutubeSettingManager.getRepeat(mContext);
			YoutubeSettingManager.setRepeat(mContext, isRepeat);
			repeatButton.setTextColor(getResources().getColor(isRepeat ? R.color.colorAccent : R.color.white_text));
			break;
		case R.id.btn_next:
			Log.d("DEVTAG", "AQUI BTN NEXT");
			nextVideo();
			break;
		case R.id.btn_previous:
			prevVideo();
			break;
		case R.id.btn_lock:
			Intent lockIntent = new Intent(mContext, BSaver.class);
			// The new-task flag lets startActivity work when mContext is not an Activity.
			lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(lockIntent);
			Log.d("DEVTAG", "AQUI BTN LOCK");
			break;
		case R.id.btn_play:
			// Pausing keeps the controls up without auto-hide; resuming shows them with auto-hide,
			// the same rule the touch handler uses.
			if (youtubeView.getState() == 1) {
				showControlView(true, false);
				youtubeView.pauseVideo();
			} else if (youtubeView.getState() == 2) {
				showControlView(true, true);
				youtubeView.playVideo();
			}
			break;
		case R.id.img_touch_total:
			// imgTouchTotal is visible only while minimized (see setMinimizePlayer), so this path
			// asks the listener to expand the window.
			if (windowListener != null) {
				windowListener.onViewFullMode();
			}
			break;
		}
	}

	public void notifyData() {
		if (queueFragment != null) {
			queueFragment.notifyData();
		}
		if (recommendationFragment != null) {
			recommendationFragment.notifyData();
		}
	}

	/**
	 * Broadcast action is package name + ".action.ACTION_BROADCAST_PLAYER", and the "action" extra
	 * prefixes the suffix with the package, e.g. ".action.ACTION_PLAYLIST" becomes
	 * "<package>.action.ACTION_PLAYLIST".
	 */
	public void sendBroadcastPlayer(String action) {
		Intent broadcast = new Intent(mContext.getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
		broadcast.putExtra("action", mContext.getPackageName() + action);
		mContext.sendBroadcast(broadcast);
	}

	public void sendBroadcastPlayerWithValue(String action, String value) {
		Intent broadcast = new Intent(mContext.getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
		broadcast.putExtra("action", mContext.getPackageName() + action);
		broadcast.putExtra("value", value);
		mContext.sendBroadcast(broadcast);
	}

	/**
	 * Same package-prefix scheme as the broadcasts, addressed to ServiceFloatVideo.
	 */
	public void startService(String action) {
		Intent intent = new Intent(mContext, ServiceFloatVideo.class);
		intent.setAction(mContext.getPackageName() + action);
		mContext.startService(intent);
	}

	@Override
	public void onBackPress() {
		super.onBackPress();
		// In full screen a back press only leaves full screen; otherwise it stops the position
		// loop, removes the overlay and nulls controlView so initControlView rebuilds it, hides
		// the pager and asks the listener for thumbnail mode.
		if (isFullScreen) {
			toggleFullScreen();
		} else {
			positionHandler.removeCallbacksAndMessages(null);
			try {
				if (controlView != null) {
					controlContainer.removeView(controlView);
					controlView = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			showHideViewpager(false);
			if (windowListener != null) {
				windowListener.onThumbnailVideo();
			}
		}
	}

	/**
	 * Any pending hide is cancelled first so an older timer cannot hide controls just shown. With
	 * isAuto true a hide is posted for TIME_AUTO_HIDE ms, and with no overlay built the call only
	 * cancels the pending hide.
	 */
	private void showControlView(final boolean isVisible, boolean isAuto) {
		hideHandler.removeCallbacksAndMessages(null);
		if (controlView != null) {
			controlView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			if (isAuto) {
				hideHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (controlView != null) {
							controlView.setVisibility(View.GONE);
						}
					}
				}, TIME_AUTO_HIDE);
			}
		}
	}

	/**
	 * Spinner and overlay are shown alternately; INVISIBLE keeps their layout space, and the touch
	 * handler reads the spinner's visibility to ignore taps while loading.
	 */
	private void showLoading(boolean isVisible) {
		progressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		if (controlView != null) {
			controlView.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
		}
	}

	private void setupYoutubePlayer() {
		// Loading stays up until the first playing or paused event. controlView is still null when
		// this runs from setContentView, so the next line only clears pending hides.
		showLoading(true);
		showControlView(true, true);

		youtubeView.setOnInitYoutubeListener(new DBYoutubeView.OnInitYoutubeListener() {

			@Override
			public void onInitSuccess() {
				try {
					if (youtubeView != null) {
						YoutubeObject mCurr = mVideoMng.getCurrentTrackObject();
						playVideo(mCurr, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onInitError() {
				if (windowListener != null) {
					windowListener.onErrorVideo();
				}
			}
		});

		youtubeView.setOnYoutubeStateListener(new DBYoutubeView.OnYoutubeStateListener() {

			@Override
			public void onUpdateState(int state) {
				// 1: playing, 2: paused, 0: ended
				if (state == 1) {
					startService(".action.ACTION_UPDATE_NOTI");
					showLoading(false);
					if (controlView != null && playButton != null) {
						playButton.setText(Html.fromHtml(mContext.getString(R.string.icon_pause_outline)));
					}
					if (!isMinimizePlayer()) {
						showControlView(true, true);
					} else {
						showControlView(false, false);
					}

					LogDB.d(TAG, "===========>isScreenOff=" + isScreenOff);
					if (isScreenOff) {
						youtubeView.pauseVideo();
					}
				} else if (state == 2) {
					// Paused: the same notification refresh and spinner removal, with the play
					// icon shown.
					startService(".action.ACTION_UPDATE_NOTI");
					showLoading(false);
					if (controlView != null && playButton != null) {
						playButton.setText(Html.fromHtml(mContext.getString(R.string.icon_play_outline)));
					}
				} else if (state == 0) {
					if (controlView != null && playButton != null) {
						playButton.setText(Html.fromHtml(mContext.getString(R.string.icon_play_outline)));
					}
					// Ended: with repeat on, the current track is replayed from 0, otherwise the
					// queue advances through nextVideo.
					if (YoutubeSettingManager.getRepeat(mContext)) {
						YoutubeObject mCurr = mVideoMng.getCurrentTrackObject();
						playVideo(mCurr, false);
					} else {
						nextVideo();
					}
				}
			}
		});
	}

	private void setUpInfoForTrack(YoutubeObject mObj) {
		// Runs only when the overlay exists, so without it the labels keep old values and the
		// spinner is not raised from here.
		if (controlView != null && durationText != null && currentTimeText != null && seekBar != null) {
			durationText.setText(YoutubeUtils.getStringDuration(mObj.getDuration()));
			currentTimeText.setText("00:00");
			seekBar.setValue(0);
			showLoading(true);
		}
	}

	@Override
	public void setMinimizePlayer(boolean isMinimizePlayer) {
		super.setMinimizePlayer(isMinimizePlayer);
		// The touch catcher shows only when minimized. Minimizing hides the controls, with a
		// redundant auto-hide, and restoring shows them with auto-hide.
		if (imgTouchTotal != null) {
			imgTouchTotal.setVisibility(isMinimizePlayer() ? View.VISIBLE : View.GONE);
			if (isMinimizePlayer) {
				showControlView(false, true);
			} else {
				showControlView(true, true);
			}
		}
	}

	public ImageView getImgTouchTotal() {
		return imgTouchTotal;
	}

	public void setOnWindowPlayerListener(OnWindowPlayerListener listener) {
		this.windowListener = listener;
		// Registering a listener triggers onShowNotification immediately.
		if (listener != null) {
			listener.onShowNotification();
		}
	}

	private void toggleFullScreen() {
		// Only flips the flag and reports it; this view changes its layout only in
		// onConfigurationChanged.
		isFullScreen = !isFullScreen;
		if (windowListener != null) {
			windowListener.onFullScreenVideo(isFullScreen);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig != null) {
			try {
				// Landscape lets the control container fill the view, and portrait fixes its
				// height to height_youtube_player. In both cases the slider is told to recalculate
				// and the full-screen icon is swapped. If the overlay was never built, the
				// resulting exception is caught and the layout is left unchanged.
				int orient = newConfig.orientation;
				if (orient == Configuration.ORIENTATION_LANDSCAPE) {
					// change button
					fullScreenButton.setText(Html.fromHtml(mContext.getString(R.string.icon_full_screen_exit)));

					// add layout origin
					RelativeLayout.LayoutParams paramsFull = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					controlContainer.setLayoutParams(paramsFull);
					seekBar.setOnReCalculate(true);

				} else if (orient == Configuration.ORIENTATION_PORTRAIT) {
					// change button
					fullScreenButton.setText(Html.fromHtml(mContext.getString(R.string.icon_full_screen)));

					// add layout origin
					RelativeLayout.LayoutParams paramsPort = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.height_youtube_player));
					controlContainer.setLayoutParams(paramsPort);
					seekBar.setOnReCalculate(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showDialogPlaylist(final YoutubeObject mTrackObject, final CallbackIDB mCallback) {
		// get array name
		String[] arrName = mTotalMng.getListPlaylistName();
		final ArrayList<ObjectPlaylist> playlists = mTotalMng.getListObjectPlaylists();
		if (arrName != null && arrName.length > 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(themeContext).setTitle(R.string.title_select_playlist).setItems(arrName, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// One callback shows the "already in playlist" toast; the other shows the
					// "added" toast and then forwards to mCallback.
					mTotalMng.addTrackToPlaylist(mContext, mTrackObject, playlists.get(which), new CallbackIDB() {

						@Override
						public void onAction() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showToast(R.string.info_song_already_playlist);
								}
							});
						}
					}, new CallbackIDB() {

						@Override
						public void onAction() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showToast(R.string.info_add_track_playlist);
								}
							});
							if (mCallback != null) {
								mCallback.onAction();
							}
						}
					});
				}
			}).setPositiveButton(R.string.title_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create();

			// A system-alert window type lets the dialog appear without an Activity window, and it
			// needs the draw-over-other-apps permission.
			alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			alertDialog.show();
		} else {
			createDialogPlaylist(new CallbackIDB() {

				@Override
				public void onAction() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showDialogPlaylist(mTrackObject, mCallback);
						}
					});
				}
			});
		}
	}

	/**
	 * An empty name or a name already in use shows a toast and creates nothing. Otherwise a
	 * playlist is built with an empty track list and handed to mTotalMng, which receives mCallback
	 * for when the insert finishes.
	 */
	public void createDialogPlaylist(final CallbackIDB mCallback) {
		// show dialog create playlist
		View dialogView = LayoutInflater.from(themeContext).inflate(R.layout.dialog_edit, null);
		final EditText nameInput = (EditText) dialogView.findViewById(R.id.ed_name);
		AlertDialog alertDialog = new AlertDialog.Builder(themeContext).setTitle(mContext.getString(R.string.title_playlist_name)).setView(dialogView)
				.setPositiveButton(mContext.getString(R.string.title_create), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameInput.getText().toString();

						// hidden keyboard
						Utilsapp.hiddenVirtualKeyboard(mContext, nameInput);

						if (StringUtils.isEmptyString(name)) {
							showToast(R.string.info_playlistname_error);
						} else {
							// check playlist name is existed
							boolean isPlaylistNameExisted = mTotalMng.isPlaylistNameExisted(name);
							if (isPlaylistNameExisted) {
								showToast(R.string.info_playlist_name_existed);
							} else {
								// create playlist object
								ObjectPlaylist mObjPlaylist = new ObjectPlaylist(System.currentTimeMillis(), name);

								// init list track object
								mObjPlaylist.setListTrackObjects(new ArrayList<YoutubeObject>());

								// insert playlist
								mTotalMng.addPlaylistObject(mContext, mObjPlaylist, mCallback);
							}
						}
					}
				}).setNegativeButton(mContext.getString(R.string.title_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		// Resizing keeps the name field above the soft keyboard.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.show();
	}

	public void shareFile(YoutubeObject mTrackObject) {
		// The share text is the title on the first line, then the video's watch address and this
		// package's store page address, one per line.
		String link = String.format("https://www.youtube.com/watch?v=%1$s", mTrackObject.getId()) + "\n" + String.format("https://play.google.com/store/apps/details?id=%1$s", mContext.getPackageName());

		if (!StringUtils.isEmptyString(link)) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.title_checkout));
			share.putExtra(Intent.EXTRA_TEXT, mTrackObject.getTitle() + "\n" + link);
			share.setType("text/plain");
			Intent intentChooser = Intent.createChooser(share, mContext.getString(R.string.title_share));
			intentChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intentChooser);
		}
	}

	/**
	 * A null track does nothing and never calls mCallback. Unlike removes the favorite by id, and
	 * like stores the track under TYPE_FILTER_FAVORITE.
	 */
	public void checkFavorite(YoutubeObject mTrackObject, boolean isLike, CallbackIDB mCallback) {
		if (mTrackObject != null) {
			if (!isLike) {
				mTotalMng.removeFavoriteObject(mContext, mTrackObject.getId(), mCallback);
			} else {
				mTotalMng.addSongObjectToCached(mContext, Constants.TYPE_FILTER_FAVORITE, mTrackObject, mCallback);
			}
		}
	}

	/**
	 * Switches the pager to the queue page, replaces the playing list, sets the index and plays
	 * the object the manager then reports as current, so playback follows mVideoMng and not the
	 * argument directly.
	 */
	public void goToPlayer(ArrayList<YoutubeObject> mListObjects, YoutubeObject mTrackObject) {
		if (!youtubeView.isInitDone()) {
			showToast(R.string.info_youtube_init);
		} else {
			if (viewPager != null) {
				viewPager.setCurrentItem(0);

				// set play list
				mVideoMng.setListPlayingTrackObjects((ArrayList<YoutubeObject>) mListObjects.clone());
				// ArrayList.clone is shallow: the list is new but the YoutubeObject elements are
				// shared with the caller.
				mVideoMng.setCurrentIndex(mTrackObject);
				playVideo(mVideoMng.getCurrentTrackObject(), false);

				// notify data update
				if (queueFragment != null) {
					queueFragment.startSetupInfo();
				}
			}
		}
	}

	/**
	 * Queue and favourite lookups run off the UI thread; the menu is built back on it. Exactly one
	 * of add or remove favourite is shown. Queue and play-next items are only toggled for the
	 * related-track menu. Image loading is paused until the menu closes.
	 */
	public void showPopupMenuInPlayerScreen(final View v, final YoutubeObject mTrackObject, final boolean isPlayer) {
		// Image loading stays paused from here until the popup's dismiss listener resumes it.
		ImageLoader.getInstance().pause();
		DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {

			@Override
			public void run() {
				// canAdd is true when the track is not in the playing list, since the lookup
				// returns null.
				final boolean canAdd = mVideoMng.getTrackObject(mTrackObject.getId()) == null;
				final boolean isNext = mVideoMng.isNextSong(mTrackObject.getId());
				final boolean isFavorite = mTotalMng.isFavoriteTrack(mTrackObject.getId());
				final int menuRes = isPlayer ? R.menu.menu_track_drop_player : R.menu.menu_track_drop_relate;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PopupMenu popup = new PopupMenu(themeContext, v);
						MenuInflater inflater = popup.getMenuInflater();
						inflater.inflate(menuRes, popup.getMenu());
						if (isFavorite) {
							popup.getMenu().findItem(R.id.action_remove_to_favorite).setVisible(true);
						} else {
							popup.getMenu().findItem(R.id.action_add_to_favorite).setVisible(true);
						}

						if (!isPlayer) {
							popup.getMenu().findItem(R.id.action_add_queue).setVisible(canAdd);
							popup.getMenu().findItem(R.id.action_play_next).setVisible(!isNext);
						}

						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								switch (item.getItemId()) {
								case R.id.action_add_queue:
									addToCurrentPlayList(mTrackObject);
									break;
								case R.id.action_play_next:
									addToPlayNext(mTrackObject);
									break;
								case R.id.action_add_playlist:
									showDialogPlaylist(mTrackObject, new CallbackIDB() {

										@Override
										public void onAction() {
											sendBroadcastPlayer(".action.ACTION_PLAYLIST");
										}
									});
									break;
								case R.id.action_add_to_favorite:
									checkFavorite(mTrackObject, true, new CallbackIDB() {

										@Override
										public void onAction() {
											sendBroadcastPlayerWithValue(".action.ACTION_FAVORITE", mTrackObject.getId());
										}
									});
									break;
								case R.id.action_remove_to_favorite:
									checkFavorite(mTrackObject, false, new CallbackIDB() {

										@Override
										public void onAction() {
											sendBroadcastPlayerWithValue(".action.ACTION_FAVORITE", mTrackObject.getId());
										}
									});
									break;
								case R.id.action_remove:
									removeTrackInPlayinglist(mTrackObject);
									break;
								case R.id.action_share:
									// Back is pressed first so the window leaves full mode before
									// the share chooser opens.
									onBackPress();
									shareFile(mTrackObject);
									break;
								}
								return true;
							}
						});
						popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

							@Override
							public void onDismiss(PopupMenu menu) {
								ImageLoader.getInstance().resume();
							}
						});
						popup.show();
					}
				});
			}
		});
	}

	/**
	 * Needs an initialized player and a non-null track. Whether the track is the current one is
	 * read before removal using a case-insensitive id match. Only after a successful removal does
	 * the UI thread refresh the queue and, for the current track, advance with nextVideo.
	 */
	public void removeTrackInPlayinglist(final YoutubeObject mTrackObject) {
		if (!youtubeView.isInitDone()) {
			showToast(R.string.info_youtube_init);
		} else {
			if (mTrackObject != null) {
				DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {

					@Override
					public void run() {
						// if track is playing, auto move to next
						final boolean isCurrent;
						YoutubeObject mCurr = mVideoMng.getCurrentTrackObject();
						if (mCurr != null && mCurr.getId().equalsIgnoreCase(mTrackObject.getId())) {
							isCurrent = true;
						} else {
							isCurrent = false;
						}

						boolean isDeleted = mVideoMng.removeTrack(mTrackObject.getId());
						if (isDeleted) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// update queue
									if (queueFragment != null) {
										queueFragment.notifyData();
									}
									if (isCurrent) {
										nextVideo();
									}
								}
							});
						}
					}
				});
			}
		}
	}

	/**
	 * The queue page is refreshed only when addToPlay reports success.
	 */
	public void addToCurrentPlayList(final YoutubeObject mTrackObject) {
		// add to current queue with back ground process
		DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {

			@Override
			public void run() {
				final boolean isSuccess = mVideoMng.addToPlay(mTrackObject);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isSuccess && queueFragment != null) {
							queueFragment.notifyData();
						}
					}
				});
			}
		});
	}

	/**
	 * The queue page is refreshed only when addToPlayNext reports success.
	 */
	public void addToPlayNext(final YoutubeObject mTrackObject) {
		// add to play next with back ground process
		DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {

			@Override
			public void run() {
				final boolean isSuccess = mVideoMng.addToPlayNext(mTrackObject);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isSuccess && queueFragment != null) {
							queueFragment.notifyData();
						}
					}
				});
			}
		});
	}
}
