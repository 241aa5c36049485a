/*
 * instantiateItem adds the page's cached root view to the pager's container and returns that same
 * view as the page's key. destroyItem only detaches the view, so the page keeps mRootView, and the
 * views found in findView stay valid when the page is shown again.
 */
package com.youtubeplayer.youtubeapi.fragment;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of DBPageFragment. Each page's view is built the first time it is shown and kept after.
 */
public class DBPageFragmentAdapter extends PagerAdapter {

    private ArrayList<DBPageFragment> mListFragments;

    public DBPageFragmentAdapter(ArrayList<DBPageFragment> mListFragments) {
        // The list is kept as it was passed, not copied, so getCount follows any later changes to
        // it.
        this.mListFragments = mListFragments;
    }

    @Override
    public int getCount() {
        return mListFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DBPageFragment fragment = mListFragments.get(position);
        if (fragment.mRootView == null) {
            fragment.mRootView = fragment.onCreateView(LayoutInflater.from(fragment.getContext()));
            fragment.findView();
        }
        container.addView(fragment.mRootView);
        // The view is the page key, and isViewFromObject matches keys by identity.
        return fragment.mRootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
