/*
 * Floating player page that lists the current playing queue under a header with the playing
 * track's title, view count, favorite state and an expandable description. findView sets up the
 * list and header, then startSetupInfo passes the queue from the video manager to showTracks.
 * showTracks builds the adapter and runs invalidateTrack on a background executor, which marks the
 * playing track as selected and posts the header and list refresh to the UI thread. Header clicks
 * expand or collapse the description, toggle the favorite on a background thread, or share the
 * track. The expanded flag carries the header state between these calls.
 */
package floating.hd.player.actfragments;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.youtubeplayer.youtubeapi.executor.DBExecutorSupplier;
import com.youtubeplayer.youtubeapi.fragment.DBPageFragment;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;
import com.youtubeplayer.youtubeapi.utils.YoutubeUtils;
import com.youtubeplayer.youtubeapi.view.FloatWindowView;

import floating.hd.player.R;
import floating.hd.player.adapters.adapterDBPlayerTrack;
import floating.hd.player.constants.Constants;
import floating.hd.player.dbtasks.CallbackIDB;
import floating.hd.player.dbtasks.TaskDB;
import floating.hd.player.mngrData.DataManagerTotal;
import floating.hd.player.utils.StringUtils;
import floating.hd.player.view.ListViewDB;
import floating.hd.player.view.MaterialDesignIconView;
import floating.hd.player.youtubeservice.view.WindowPlayerView;

import java.util.ArrayList;

public class DBPageFragCurrQueue extends DBPageFragment implements View.OnClickListener, Constants {

	public static final String TAG = DBPageFragCurrQueue.class.getSimpleName();

	private ListViewDB songList;

	private TextView noResultView;

	private TaskDB trackTask;

	private adapterDBPlayerTrack queueAdapter;

	/**
	 * The queue last passed to showTracks. The adapter uses the same list object, so the selection
	 * flags that invalidateTrack sets show up after notifyDataSetChanged.
	 */
	private ArrayList<YoutubeObject> tracks;

	private WindowPlayerView playerView;

	private View headerView;

	private TextView descriptionView, songTitleView, viewCountView;

	private MaterialDesignIconView expandIcon, favoriteIcon;

	/**
	 * Whether the description is shown. updateInfoDes sets it, and toggleFavorite passes it back
	 * in so refreshing the heart does not collapse the text.
	 */
	private boolean expanded;

	/**
	 * Side padding of the description, in pixels. It is also used as bottom padding, but only
	 * while the description is expanded.
	 */
	private int margin;

	/**
	 * While visible, a click on the header does not toggle the description.
	 */
	private ProgressBar lyricProgress;

	public DBPageFragCurrQueue( Context mContext, FloatWindowView mFloatView, String tag){

		super(mContext, mFloatView, tag);
	}

	@Override
	public View onCreateView( LayoutInflater inflater){

		return inflater.inflate(R.layout.fragm_list_video_player_track, null);
	}

	@Override
	public void findView(){

		playerView = (WindowPlayerView) getParentView();

		songList = (ListViewDB) mRootView.findViewById(R.id.list_songs);

		// Pauses image loading while the list scrolls or flings.
		PauseOnScrollListener mListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);

		songList.setOnScrollListener(mListener);

		noResultView = (TextView) mRootView.findViewById(R.id.tv_no_result);
		noResultView.setTypeface(playerView.mTypefaceNormal);

		margin = playerView.getResources().getDimensionPixelOffset(R.dimen.dialog_margin);

		// setupHeader runs before startSetupInfo, so the header is added to the list before
		// showTracks sets an adapter.
		setupHeader();

		startSetupInfo();
	}

	public void startSetupInfo(){

		// A null queue leaves the list untouched. An empty one reaches showTracks and shows the
		// no-result view.
		ArrayList<YoutubeObject> tracks = playerView.mVideoMng.getListPlayingTrackObjects();

		if(tracks != null){

			showTracks(tracks);
		}
	}

	private void setupHeader(){

		try{
			headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_playing_header, null);

			descriptionView = (TextView) headerView.findViewById(R.id.tv_description);
			descriptionView.setTypeface(playerView.mTypefaceNormal);

			songTitleView = (TextView) headerView.findViewById(R.id.tv_song);
			songTitleView.setTypeface(playerView.mTypefaceNormal);

			viewCountView = (TextView) headerView.findViewById(R.id.tv_viewcount);
			viewCountView.setTypeface(playerView.mTypefaceNormal);

			expandIcon = (MaterialDesignIconView) headerView.findViewById(R.id.img_expand);

			favoriteIcon = (MaterialDesignIconView) headerView.findViewById(R.id.img_favorite);

			lyricProgress = (ProgressBar) headerView.findViewById(R.id.loading_lyric_progress);

			// The three clickable header views are told apart by id in onClick.
			headerView.findViewById(R.id.img_favorite).setOnClickListener(this);

			headerView.findViewById(R.id.img_share).setOnClickListener(this);

			headerView.findViewById(R.id.layout_top).setOnClickListener(this);

			songList.addHeaderView(headerView);

		}catch(Exception e){

			e.printStackTrace();
		}
	}

	public void invalidateTrackWithThread(){

		// invalidateTrack loops over the queue off the UI thread and switches to the UI thread
		// itself for view updates.
		DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable(){

			@Override
			public void run(){

				invalidateTrack();
			}
		});
	}

	public void invalidateTrack(){

		try{
			final YoutubeObject currentTrack = playerView.mVideoMng.getCurrentTrackObject();

			if(currentTrack != null){

				if(tracks != null && tracks.size() > 0){

					// Ids are compared without regard to case. Every queue entry with the playing
					// id is selected and all others are cleared, so a track queued twice shows as
					// selected twice.
					String id = currentTrack.getId();

					for(YoutubeObject track : tracks){

						if(track.getId().equalsIgnoreCase(id)){

							track.setSelected(true);

						}else{

							track.setSelected(false);
						}
					}
				}

				//update lyric

				currentTrack.setLyric(currentTrack.getDescription());

				// Views are touched only on the UI thread. Passing false for the expand flag
				// collapses the description on each refresh.
				playerView.runOnUiThread(new Runnable(){

					@Override
					public void run(){

						updateInfoDes(currentTrack, false, false);

						notifyData();
					}
				});
			}

		}catch(Exception e){

			e.printStackTrace();
		}
	}

	// show the tracks of the playing queue
	private void showTracks(final ArrayList<YoutubeObject> tracks){

		// The old adapter is detached first, so an empty queue leaves no stale rows behind the
		// no-result view.
		songList.setAdapter(null);

		this.tracks = tracks;

		if(tracks != null && tracks.size() > 0){

			noResultView.setVisibility(View.GONE);

			queueAdapter = new adapterDBPlayerTrack(getContext(), tracks, playerView.mTypefaceBold, playerView.mTypefaceNormal, playerView.mTrackOptions);

			songList.setAdapter(queueAdapter);

			queueAdapter.setOnYoutubeTrackListener(new adapterDBPlayerTrack.OnYoutubeTrackListener(){

				@Override
				public void onListenTrack( YoutubeObject mTrackObject){

					// The true flag differs from the related page, which calls goToPlayer with its
					// whole list instead.
					playerView.playVideo(mTrackObject, true);
				}

				@Override
				public void onShowMenu( View view, YoutubeObject mTrackObject){

					playerView.showPopupMenuInPlayerScreen(view, mTrackObject, true);
				}
			});

			// Selection is marked only after the adapter is set, so the refresh that follows lands
			// on this adapter.
			invalidateTrackWithThread();

		}else{

			noResultView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void notifyData(){

		super.notifyData();

		if(queueAdapter != null){

			queueAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy(){

		super.onDestroy();

		try{
			if(trackTask != null){

				trackTask.cancel(true);

				trackTask = null;
			}

		}catch(Exception e){

			e.printStackTrace();
		}
	}

	@Override
	public void onClick( View mView){

		// May be null. The header toggle and the favorite toggle ignore a null track, and sharing
		// is skipped for it.
		final YoutubeObject currentTrackObject = playerView.mVideoMng.getCurrentTrackObject();

		switch(mView.getId()){

			case R.id.layout_top:

				// Inverts the stored expanded state, for example from collapsed to expanded.
				if(lyricProgress.getVisibility() != View.VISIBLE){

					updateInfoDes(currentTrackObject, !expanded, false);
				}

				break;

			case R.id.img_favorite:

				toggleFavorite(currentTrackObject);

				break;

			case R.id.img_share:

				if(currentTrackObject != null){

					playerView.shareFile(currentTrackObject);

					playerView.onBackPress();
				}

				break;
		}
	}

	private void toggleFavorite(final YoutubeObject track){

		if(track != null){

			DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable(){

				@Override
				public void run(){

					// Reads the current favorite state off the UI thread and asks checkFavorite
					// for the opposite state.
					boolean isFavorite = DataManagerTotal.getInstance().isFavoriteTrack(track.getId());

					playerView.checkFavorite(track, !isFavorite, new CallbackIDB(){

						@Override
						public void onAction(){

							playerView.runOnUiThread(new Runnable(){

								@Override
								public void run(){

									// After the change, a player broadcast carries the track id,
									// and the header is redrawn with the expanded state kept.
									playerView.sendBroadcastPlayerWithValue(".action.ACTION_FAVORITE", track.getId());

									updateInfoDes(track, expanded, false);
								}
							});
						}

					});
				}
			});
		}
	}

	private void updateFavoriteIcon(YoutubeObject currentTrack){

		// A favorite gets the filled heart in the accent color. Any other track gets the outline
		// heart in secondary text color.
		boolean isFavorite = playerView.mTotalMng.isFavoriteTrack(currentTrack.getId());

		favoriteIcon.setText(Html.fromHtml(getContext().getString(isFavorite ? R.string.icon_heart : R.string.icon_heart_outline)));

		favoriteIcon.setTextColor(getContext().getResources().getColor(isFavorite ? R.color.colorAccent : R.color.black_secondary_text));
	}

	public void updateInfoDes(YoutubeObject currentTrack, boolean isExpand, boolean isLoading){

		// A null track changes nothing, not even the expanded flag.
		if(currentTrack != null){

			this.expanded = isExpand;

			updateFavoriteIcon(currentTrack);

			songTitleView.setText(currentTrack.getTitle());

			viewCountView.setText(String.format(getContext().getString(R.string.format_views), YoutubeUtils.getViewCount(currentTrack.getViewCount())));

			lyricProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);

			// INVISIBLE rather than GONE, so the icon keeps its space while loading.
			expandIcon.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);

			// Text is shown only when not loading, expanded, and the lyric is neither empty nor
			// "-1". For example, with expanded true and lyric "-1" the code falls through: the
			// text is cleared, bottom padding is 0 and the down icon is shown, while expanded
			// stays true.
			if(!isLoading && expanded){

				String lyric = currentTrack.getLyric();

				if(!StringUtils.isEmptyString(lyric) && !lyric.equalsIgnoreCase("-1")){

					descriptionView.setText(lyric);

					expandIcon.setText(Html.fromHtml(getContext().getString(R.string.icon_up)));

					descriptionView.setPadding(margin, 0, margin, margin);

					return;
				}
			}

			descriptionView.setText("");

			descriptionView.setPadding(margin, 0, margin, 0);

			expandIcon.setText(Html.fromHtml(getContext().getString(R.string.icon_down)));
		}
	}
}
