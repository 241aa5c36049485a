/*
 * Floating player page that fetches and lists tracks related to the playing track. findView sets
 * up the list and calls startFindRelatedSong, which checks connectivity, clears the old results,
 * cancels any earlier fetch and runs a TaskDB that queries related tracks in the background. The
 * results go to showRelatedTracks, where picking a track plays the whole related list. The
 * destroyed flag set in onDestroy keeps a late result from touching the views.
 */
package floating.hd.player.actfragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.youtubeplayer.youtubeapi.fragment.DBPageFragment;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;
import com.youtubeplayer.youtubeapi.utils.YoutubeApiNetUtils;
import com.youtubeplayer.youtubeapi.view.FloatWindowView;

import floating.hd.player.R;
import floating.hd.player.adapters.adapterDBPlayerTrack;
import floating.hd.player.constants.Constants;
import floating.hd.player.dbtasks.IDBTaskListener;
import floating.hd.player.dbtasks.TaskDB;
import floating.hd.player.utils.StringUtils;
import floating.hd.player.utils.Utilsapp;
import floating.hd.player.view.ListViewDB;
import floating.hd.player.youtubeservice.view.WindowPlayerView;

import java.util.ArrayList;

public class DBPageFragRecommendation extends DBPageFragment implements Constants {

	public static final String TAG = DBPageFragRecommendation.class.getSimpleName();

	/**
	 * The latest fetch. It is cancelled before a new one starts and again in onDestroy.
	 */
	private TaskDB relatedTask;

	private ListViewDB songList;

	private TextView noResultView;

	private adapterDBPlayerTrack relatedAdapter;

	private ArrayList<YoutubeObject> relatedTracks;

	private WindowPlayerView playerView;

	private boolean destroyed;

	private ProgressBar loadingBar;

	public DBPageFragRecommendation( Context mContext, FloatWindowView mFloatView, String tag){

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

		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);

		songList.setOnScrollListener(listener);

		noResultView = (TextView) mRootView.findViewById(R.id.tv_no_result);

		noResultView.setTypeface(playerView.mTypefaceNormal);

		loadingBar = (ProgressBar) mRootView.findViewById(R.id.progressBar);

		startFindRelatedSong();
	}

	public void startFindRelatedSong(){

		// A null view means findView has not run yet, so the call does nothing.
		if(noResultView != null){

			// When offline only the message changes. The list and the loading bar keep their
			// current visibility.
			if(!Utilsapp.isOnline(getContext())){

				noResultView.setText(R.string.info_lose_internet);

				return;
			}

			// Resets the message in case an earlier offline call replaced it, since this text is
			// shown again when a fetch returns nothing.
			noResultView.setText(R.string.title_no_video);

			final YoutubeObject currentTrack = playerView.mVideoMng.getCurrentTrackObject();

			// A missing track or empty id hides the list and loader and shows the message instead
			// of fetching.
			if(currentTrack != null && !StringUtils.isEmptyString(currentTrack.getId())){

				songList.setAdapter(null);

				if(relatedTracks != null){

					relatedTracks.clear();

					relatedTracks = null;
				}

				songList.setVisibility(View.VISIBLE);

				// A fetch for an earlier track must not replace this one's list when it ends last.
				if(relatedTask != null){

					relatedTask.cancel(true);
				}

				relatedTask = new TaskDB(new IDBTaskListener(){

					public ArrayList<YoutubeObject> result;

					@Override
					public void onPreExcute(){

						noResultView.setVisibility(View.GONE);

						loadingBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onDoInBackground(){

						// Asks for at most MAX_RELATED_SONG tracks related to the playing track's
						// id. A null or empty result makes showRelatedTracks show the no-result
						// view.
						result = YoutubeApiNetUtils.getListRelatedTrackObjects(currentTrack.getId(), "YOUR_YOUTUBE_API_KEY", MAX_RELATED_SONG, null);
					}

					@Override
					public void onPostExcute(){

						loadingBar.setVisibility(View.GONE);

						showRelatedTracks(result);
					}
				});

				relatedTask.execute();

			}else{

				noResultView.setVisibility(View.VISIBLE);

				songList.setVisibility(View.GONE);

				loadingBar.setVisibility(View.GONE);
			}
		}
	}

	private void showRelatedTracks(final ArrayList<YoutubeObject> tracks){

		// Stops a fetch that ends after onDestroy from touching the views.
		if(destroyed){

			return;
		}

		relatedTracks = tracks;

		if(tracks != null && tracks.size() > 0){

			noResultView.setVisibility(View.GONE);

			relatedAdapter = new adapterDBPlayerTrack(getContext(), tracks, playerView.mTypefaceBold, playerView.mTypefaceNormal, playerView.mTrackOptions);

			songList.setAdapter(relatedAdapter);

			relatedAdapter.setOnYoutubeTrackListener(new adapterDBPlayerTrack.OnYoutubeTrackListener(){

				@Override
				public void onListenTrack( YoutubeObject mTrackObject){

					// Starts the player on the whole related list at the picked track.
					if(tracks != null && tracks.size() > 0){

						playerView.goToPlayer(tracks, mTrackObject);
					}
				}

				@Override
				public void onShowMenu( View view, YoutubeObject mTrackObject){

					// Passes false, where the queue page passes true for the same menu.
					playerView.showPopupMenuInPlayerScreen(view, mTrackObject, false);
				}
			});

		}else{

			noResultView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void notifyData(){

		super.notifyData();

		if(relatedAdapter != null){

			relatedAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy(){

		super.onDestroy();

		// Set first so a fetch still running cannot bind results after the lists below are
		// cleared.
		destroyed = true;

		if(relatedTracks != null){

			relatedTracks.clear();

			relatedTracks = null;
		}

		try{
			if(relatedTask != null){

				relatedTask.cancel(true);

				relatedTask = null;
			}

		}catch(Exception e){

			e.printStackTrace();
		}
	}
}
