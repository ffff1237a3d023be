/*
 * Shows five information tabs for one security under a chart header and keeps the tab strip pinned
 * while the host activity's scroll view scrolls. The child fragments are created once in onCreate
 * in tab order, and initView and onTabSelected both swap them into flContent by position through
 * the child fragment manager. onResume wires this fragment up as the scroll callback and sets a
 * minimum height for the content area.
 */
package com.fenneno.module.stock;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.android.frame.base.BaseFragment;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.fenneno.app.R;
import com.fenneno.app.fragment.F10Fragment;
import com.fenneno.app.utils.StockUtil;
import com.cyvoza.pe.ui.StockNewsFragment;

import java.util.ArrayList;
import java.util.List;

import service.dzh.model.QidHelper;

public class StockTabFragment extends BaseFragment implements
        ObservableScrollViewCallbacks, TabLayout.OnTabSelectedListener {
    private static final String TAG = StockTabFragment.class.getSimpleName();
    String name, obj;
    List<Fragment> fragments = new ArrayList<>();
    QidHelper qidHelper = new QidHelper(toString());

    private TabLayout tabs;
    private int headerHeight;
    View header;
    private FrameLayout flContent;

    public static StockTabFragment newInstance(String name, String obj) {
        StockTabFragment fragment = new StockTabFragment();
        Bundle args = new Bundle();
        args.putString("ext.name", name);
        args.putString("ext.obj", obj);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getArguments().getString("ext.name");
        obj = getArguments().getString("ext.obj");
        // A tab's position is used directly as an index into this list, so the order and count
        // here must match the tabs defined in the layout.
        fragments.add(StockNewsFragment.Companion.newInstance(name, obj));
        fragments.add(StockZijinFragment.newInstance(obj));
        fragments.add(StockAnnouncementFragment.Companion.newInstance(obj));
        fragments.add(StockForecastFragment.Companion.newInstance(obj));
        fragments.add(F10Fragment.newInstance(obj));
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_info;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        flContent = (FrameLayout) findViewById(R.id.flContent);
        tabs = (TabLayout) findViewById(R.id.tabs);
        // Tab 0 is selected before the listener is added, so onTabSelected does not fire for it;
        // the first fragment is therefore placed by hand below.
        tabs.getTabAt(0).select();
        tabs.addOnTabSelectedListener(this);
        Fragment fragment = fragments.get(0);
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction trsScene = childFragmentManager.beginTransaction();
        trsScene.replace(R.id.flContent, fragment, fragment.getClass().getSimpleName()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        header = getActivity().findViewById(R.id.header_chart);
        ObservableScrollView scrollView = (ObservableScrollView) getActivity().findViewById(R.id.customObservableScroll);
        scrollView.setScrollViewCallbacks(this);
        try {
            // The minimum height is the screen height minus status bar, toolbar and, only for
            // stocks, the trade bar, e.g. 1920 - 72 - 168 - 144 = 1536 pixels. Any exception here
            // is swallowed and leaves the minimum height unchanged.
            View toolbar = getActivity().findViewById(service.dzh.R.id.toolbar);
            View llTrade = getBaseActivity().findViewById(R.id.ll_trade);
            int tradeHeight = StockUtil.isStock(obj) ? llTrade.getHeight() : 0;
            int minHeight = getBaseActivity().getScreenHeight() - getBaseActivity().getStatusBarSize() - toolbar.getHeight() - tradeHeight;
            flContent.setMinimumHeight(minHeight);

        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // header is assigned in onResume, which also registers this callback. The tabs move down
        // by however far the scroll passes the header, never upward: with a 600-pixel header,
        // scrollY 750 gives 150 and scrollY 400 gives 0.
        headerHeight = header.getMeasuredHeight();
        tabs.setTranslationY(Math.max(scrollY - headerHeight, 0));
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // replace removes the tab fragment currently in flContent and adds the one for this
        // position; the same instances built in onCreate are reused on each selection.
        Fragment fragment = fragments.get(tab.getPosition());
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction trsScene = childFragmentManager.beginTransaction();
        trsScene.replace(R.id.flContent, fragment, fragment.getClass().getSimpleName()).commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


}
