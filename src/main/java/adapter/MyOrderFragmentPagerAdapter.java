/*
 * Serves a fixed list of order fragments to a ViewPager: the page count is the list size, and page
 * i is the fragment at index i.
 */
package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fragment.MyOrderFragment;

import java.util.List;

/**
 * One page per order fragment, in list order.
 */
public class MyOrderFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<MyOrderFragment> list;

    public MyOrderFragmentPagerAdapter(FragmentManager fm, List<MyOrderFragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Hands back the existing instance rather than making a new one.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
