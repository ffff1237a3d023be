/*
 * Hosts the quote section: a toolbar with a search action and a tab bar that swaps child quote
 * fragments into one container. onCreate builds six child fragments in a fixed order. initView
 * shows the first one and, on each tab selection, replaces the container with the fragment at that
 * tab's position, so tab order must match list order. The same fragment instances are reused each
 * time a tab is picked again.
 */
package com.fenneno.app.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.MenuItem;
import android.view.View;

import com.android.frame.base.ToolbarFragment;
import com.fenneno.app.R;
import com.fenneno.app.activity.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class QuoteFragment extends ToolbarFragment {

    public static final String TAG = QuoteFragment.class.getSimpleName();

    private TabLayout tabs;
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    @Override
    public int getContainerViewId() {
        return R.layout.om_fragment_hot_stock;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_search;
    }

    /**
     * Only action_progress is handled here; it opens SearchActivity with 0 and consumes the event,
     * and everything else goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_progress:

                SearchActivity.start(getActivity(), 0);

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public int getTitleId() {
        return R.string.phone_call_center;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing first keeps the list at exactly six entries if onCreate runs again on the same
        // instance.
        mFragments.clear();
        mFragments.add(new QuoteZhishuFragment());
        mFragments.add(new QuoteGnFragment());
        mFragments.add(new QuoteHyFragment());
        mFragments.add(new QuoteChgFragment());
        mFragments.add(new QuoteHKFragment());
        mFragments.add(new QuoteUSFragment());
    }

    @Override
    public void initView(View viewRoot, Bundle savedInstanceState) {
        tabs = (TabLayout) viewRoot.findViewById(R.id.chart5);
        // The first fragment is shown directly, because selecting a tab is what triggers later
        // swaps.
        Fragment f = mFragments.get(0);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, f).commit();
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int postion = tab.getPosition();
                // The tab position is used as an index into mFragments, so a tab beyond the sixth
                // would throw.
                Fragment f = mFragments.get(postion);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.container, f).commit();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Adapter form of the same list: page n is mFragments entry n and the page count is the list
     * size.
     */
    class LocalAdapter extends FragmentStatePagerAdapter {

        FragmentManager fm;

        public LocalAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
