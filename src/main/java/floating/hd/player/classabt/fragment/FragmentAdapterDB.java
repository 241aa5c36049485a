/*
 * Pager adapter that hands out the fragments of the given list by position, with the page count
 * equal to the list size.
 */
package floating.hd.player.classabt.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments, one page each.
 */
public class FragmentAdapterDB extends FragmentPagerAdapter {
    private ArrayList<Fragment> listFragments;

    public FragmentAdapterDB(FragmentManager fm, ArrayList<Fragment> listFragments) {
        super(fm);
        this.listFragments = listFragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the page yet, and it
        // then gets this listed instance itself.
        return listFragments.get(position);
    }

    @Override
    public int getCount() {
        return listFragments.size();
    }
}
