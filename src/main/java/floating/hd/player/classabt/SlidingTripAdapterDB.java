/*
 * Pager adapter that pairs the parent's fragment list with a parallel list of tab titles, giving
 * each page the title at the same index.
 */
package floating.hd.player.classabt;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import floating.hd.player.classabt.fragment.FragmentAdapterDB;

import java.util.ArrayList;

public class SlidingTripAdapterDB extends FragmentAdapterDB {

    private ArrayList<String> pageTitles;

    public SlidingTripAdapterDB(FragmentManager fm, ArrayList<Fragment> listFragments, ArrayList<String> mListTitles) {
        super(fm, listFragments);
        this.pageTitles = mListTitles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        // A null, empty or shorter title list, or a negative index, falls back to the parent's
        // title, so the titles need not cover every fragment.
        if (pageTitles != null && pageTitles.size() > 0 && position < pageTitles.size() && position >= 0) {
            title = pageTitles.get(position);
        } else {
            title = super.getPageTitle(position);
        }
        return title;
    }

}
