/*
 * Supplies fragment pages with their tab titles, passing the fragments to FragmentAdapterDB and
 * keeping the titles here.
 */
package floating.hd.player.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import floating.hd.player.classabt.fragment.FragmentAdapterDB;

import java.util.ArrayList;

public class adapterSlidingTripDB extends  FragmentAdapterDB {
    private ArrayList<String> titles;

    public adapterSlidingTripDB(FragmentManager fm, ArrayList<Fragment> listFragments, ArrayList<String> mListTitles) {
        super(fm, listFragments);
        this.titles = mListTitles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A title is used only when the position indexes into a non-empty list; with three titles,
        // position 3 or -1 falls back to the superclass title.
        if (titles != null && titles.size() > 0 && position < titles.size() && position >= 0) {
            return titles.get(position);
        }else{
            return super.getPageTitle(position);
        }
    }
}
