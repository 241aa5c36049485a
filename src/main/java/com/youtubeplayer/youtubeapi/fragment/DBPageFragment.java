/*
 * A page holds its context, the floating window that shows it and a tag, and it keeps in mRootView
 * the view built for it. The adapter fills mRootView from onCreateView and then calls findView, so
 * subclasses can look up child views in findView. notifyData and onDestroy do nothing here and are
 * left for subclasses to override.
 */
package com.youtubeplayer.youtubeapi.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.youtubeplayer.youtubeapi.view.FloatWindowView;

/**
 * A page of a floating window's pager. It is not an Android Fragment: a floating window has no
 * Activity. DBPageFragmentAdapter builds its view once, with onCreateView and then findView.
 */
public abstract class DBPageFragment {

    /**
     * This stays null until the adapter first shows the page, and only the adapter assigns it.
     */
    protected View mRootView;

    private Context mContext;

    private FloatWindowView mFloatView;

    private String mTag;

    public DBPageFragment(Context mContext, FloatWindowView mFloatView, String tag) {
        this.mContext = mContext;
        this.mFloatView = mFloatView;
        this.mTag = tag;
    }

    public abstract View onCreateView(LayoutInflater inflater);

    /**
     * Called once mRootView holds the view that onCreateView returned.
     */
    public abstract void findView();

    public Context getContext() {
        return mContext;
    }

    public FloatWindowView getParentView() {
        return mFloatView;
    }

    public String getTag() {
        return mTag;
    }

    public void notifyData() {
    }

    public void onDestroy() {
    }
}
