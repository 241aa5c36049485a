/*
 * Tab in MainActivity that lists favorite tracks. findView uses the list already held by
 * mTotalMng, or loads it from the cache on a TaskDB when none is held yet. showFavorites then
 * binds an adapter whose callbacks play the list from the chosen track, open its menu, or remove
 * it from favorites. The favoriteTracks field drives updateEmptyView, which runs after each bind,
 * on resume and on notifyData.
 */
package floating.hd.player.actfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import floating.hd.player.MainActivity;
import floating.hd.player.R;
import floating.hd.player.adapters.adapterDBFavoriteTrack;
import floating.hd.player.classabt.fragment.FragmentDBIDB;
import floating.hd.player.constants.Constants;
import floating.hd.player.dbtasks.CallbackIDB;
import floating.hd.player.dbtasks.IDBTaskListener;
import floating.hd.player.dbtasks.TaskDB;

import java.util.ArrayList;

public class FavoriteFrag extends FragmentDBIDB implements Constants {

	public static final String TAG = FavoriteFrag.class.getSimpleName();

	private ListView trackList;

	private TextView emptyView;

	private adapterDBFavoriteTrack favoriteAdapter;

	/**
	 * The list last passed to showFavorites. Only its size decides whether the empty view shows.
	 */
	private ArrayList<YoutubeObject> favoriteTracks;

	private MainActivity mainActivity;

	@Override
	public View onInflateLayout( LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle bundle){

		return layoutInflater.inflate(R.layout.fragm_list_video_offline, viewGroup, false);
	}

	@Override
	public void findView(){

		// The host must be MainActivity, whose typefaces, data manager and playback methods are
		// used throughout.
		mainActivity = (MainActivity) getActivity();

		emptyView = (TextView) mRootView.findViewById(R.id.tv_no_result);

		emptyView.setTypeface(mainActivity.mTypefaceNormal);

		trackList = (ListView) mRootView.findViewById(R.id.list_tracks);

		PauseOnScrollListener mListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);

		trackList.setOnScrollListener(mListener);

		// SplActivity fills the favorites list with readCached before opening MainActivity. Null here means it
		// has not been loaded yet.
		ArrayList<YoutubeObject> favoriteTracks = mainActivity.mTotalMng.getListTracks(TYPE_FILTER_FAVORITE);

		if(favoriteTracks != null){

			showFavorites(favoriteTracks);

		}else{

			loadFavorites();
		}
	}

	private void loadFavorites(){

		TaskDB taskDB = new TaskDB(new IDBTaskListener(){

			public ArrayList<YoutubeObject> result;

			@Override
			public void onPreExcute(){

				// Hides the empty view while loading, so it does not flash before the result
				// arrives.
				emptyView.setVisibility(View.GONE);
			}

			@Override
			public void onDoInBackground(){

				// Reads the cache first, then fetches the same favorites list that findView tried.
				mainActivity.mTotalMng.readCached(mainActivity, TYPE_FILTER_FAVORITE);

				// May still be null after reading the cache. showFavorites then binds nothing and
				// shows the empty view.
				result = mainActivity.mTotalMng.getListTracks(TYPE_FILTER_FAVORITE);
			}

			@Override
			public void onPostExcute(){

				showFavorites(result);
			}

		});

		taskDB.execute();
	}

	private void showFavorites(final ArrayList<YoutubeObject> favoriteTracks){

		this.favoriteTracks = favoriteTracks;

		// A null list sets no adapter, so an adapter from an earlier call stays on the list.
		if(favoriteTracks != null){

			favoriteAdapter = new adapterDBFavoriteTrack(mainActivity, favoriteTracks, mainActivity.mTypefaceBold, mainActivity.mTypefaceNormal, mainActivity.mTrackOptions);

			trackList.setAdapter(favoriteAdapter);

			favoriteAdapter.setOnYoutubeFavoriteTrackListener(new adapterDBFavoriteTrack.OnYoutubeFavoriteTrackListener(){

				@Override
				public void onListenTrack( YoutubeObject mTrackObject){

					// Plays the whole favorites list starting at the chosen track.
					mainActivity.startPlayingList(mTrackObject, favoriteTracks);
				}

				@Override
				public void onShowMenu( View view, YoutubeObject mTrackObject){

					mainActivity.showPopupMenu(view, mTrackObject, true);
				}

				@Override
				public void onUnFavorite( final YoutubeObject mTrackObject){

					// notifyData touches views, so it is posted with runOnUiThread, while
					// updateFavorite is called directly on the callback's thread.
					mainActivity.mTotalMng.removeFavoriteObject(mainActivity, mTrackObject.getId(), new CallbackIDB(){

						@Override
						public void onAction(){

							mainActivity.runOnUiThread(new Runnable(){

								@Override
								public void run(){

									notifyData();
								}
							});

							mainActivity.updateFavorite(mTrackObject.getId());
						}

					});
				}

			});
		}

		updateEmptyView();
	}

	@Override
	public void onResume(){

		super.onResume();

		// Rechecks emptiness on each resume, since the favorites may have changed while the tab
		// was hidden.
		updateEmptyView();
	}

	private void updateEmptyView(){

		if(emptyView != null){

			// A null list or a size of 0 both show the empty view. A single track hides it.
			boolean hasTracks = favoriteTracks != null && favoriteTracks.size() > 0;

			emptyView.setVisibility(hasTracks ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void notifyData(){

		if(favoriteAdapter != null){

			favoriteAdapter.notifyDataSetChanged();
		}

		updateEmptyView();
	}

}
