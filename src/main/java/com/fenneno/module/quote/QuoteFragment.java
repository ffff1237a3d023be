/*
 * Builds the quotes tab screen. onCreate makes six child fragments in a fixed order, and initView
 * shows the first one in R.id.container, then swaps in the fragment at the selected tab's
 * position. Tab positions must line up with mFragments indices, because onTabSelected looks
 * fragments up by position. The toolbar menu has a search action that opens SearchActivity.
 * LocalAdapter serves the same list to a pager by position.
 */
package com.fenneno.module.quote;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    public int getContainerViewId() {
        return R.layout.om_fragment_quote;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_search;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search action reports the event as handled. Any other item goes to the superclass,
        // and its result is returned.
        boolean b = true;

        switch (item.getItemId()) {
            case R.id.action_search:
                SearchActivity.start(getActivity(), 0);
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }

        return b;
    }


    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public int getTitleId() {
        return R.string.quote;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is cleared first, so a repeated onCreate replaces the six instances instead of
        // appending six more.
        mFragments.clear();

        mFragments.add(new QuoteZhishuFragment());
        mFragments.add(new QuoteGnFragment());
        mFragments.add(new QuoteHyFragment());
        mFragments.add(new QuoteChgFragment());
        mFragments.add(new QuoteHKFragment());
        mFragments.add(new QuoteUSFragment());

    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        tabs = (TabLayout) view.findViewById(R.id.tabs);

        Fragment f = mFragments.get(0);

        // The first fragment is shown whatever tab the TabLayout starts on, which relies on tab 0
        // being selected at that point.
        getChildFragmentManager().beginTransaction().replace(R.id.container, f).commit();


        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int idx = tab.getPosition();
                Fragment f = mFragments.get(idx);
                // Replacing removes the previous child, which then runs its onPause;
                // QuoteChgFragment, for instance, unregisters and cancels its queries there. The
                // instances are reused from mFragments, so their fields survive tab switches.
                getChildFragmentManager().beginTransaction().replace(R.id.container, f).commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    /**
     * Returns the same fragment objects as the tabs do, so the count and positions follow
     * mFragments.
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
