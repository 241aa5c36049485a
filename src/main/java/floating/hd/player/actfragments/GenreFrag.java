/*
 * Builds the genre grid from the categories held by the host activity's manager, styled with its
 * light typeface and options, and hands each tap back to the activity.
 */
package floating.hd.player.actfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import floating.hd.player.MainActivity;
import floating.hd.player.R;
import floating.hd.player.adapters.adapterDBCategory;
import floating.hd.player.classabt.fragment.FragmentDBIDB;
import floating.hd.player.mObj.ObjectCategory;

/**
 * Grid of the genres, two a row, each as high as half the screen width. A tap opens the genre's
 * videos.
 */
public class GenreFrag extends FragmentDBIDB {
    public static final String TAG = GenreFrag.class.getSimpleName();

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragm_genre, container, false);
    }

    @Override
    public void findView() {
        // The cast requires the host to be MainActivity.
        final MainActivity activity = (MainActivity) getActivity();
        GridView gridGenres = (GridView) mRootView.findViewById(R.id.grid_genres);
        // The last argument is the cell size. On a 1080 px wide screen each cell gets 540 px.
        adapterDBCategory adapter = new adapterDBCategory(activity, activity.mTotalMng.getListCategoriesObjects(),
                activity.mTypefaceLight, activity.mCatTrackOptions, activity.getScreenWidth() / 2);
        adapter.setOnCategoryListener(new adapterDBCategory.OnCategoryListener() {
            @Override
            public void onClickItem(ObjectCategory mItem) {
                activity.goToCategory(mItem);
            }
        });
        gridGenres.setAdapter(adapter);
    }
}
