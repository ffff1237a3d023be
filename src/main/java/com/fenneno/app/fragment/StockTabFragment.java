/*
 * Hosts five child fragments for one stock (news, Zijin, announcements, forecast and F10) under a
 * TabLayout. Selecting a tab replaces the content frame with the fragment at the same index. The
 * instances are built once in onCreate, so their order must match the tab order in the layout. In
 * onResume it hooks into the activity's ObservableScrollView, and onScrollChanged shifts the tabs
 * down so they stay visible once the activity header has scrolled out of view.
 */
package com.fenneno.app.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.android.frame.base.BaseFragment;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.fenneno.app.R;

import java.util.ArrayList;
import java.util.List;

import service.dzh.model.QidHelper;

public class StockTabFragment extends BaseFragment implements ObservableScrollViewCallbacks, TabLayout.OnTabSelectedListener {
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String OBJ = "ext.obj";
    private static final String NAME = "ext.name";

    private static final String TAG = StockTabFragment.class.getSimpleName();

    //股票名称
    String name;
    //股票obj，传给各子页面
    String obj;

    private FrameLayout flContent;
    private TabLayout tabs;
    View header;
    /**
     * Index equals tab position; onTabSelected looks fragments up here, so list order is the tab
     * order.
     */
    List<Fragment> fragments = new ArrayList<>();

    public static StockTabFragment newInstance(String name, String obj) {
        StockTabFragment fragment = new StockTabFragment();
        Bundle args = new Bundle();
        args.putString(NAME, name);
        args.putString(OBJ, obj);
        fragment.setArguments(args);

        return fragment;
    }

    QidHelper qidHelper = new QidHelper(toString());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        name = getArguments().getString(NAME);
        obj = getArguments().getString(OBJ);
        fragments.add(StockNewsFragment.newInstance(obj));
        fragments.add(ZijinFragment.newInstance(obj));
        fragments.add(AnnouncemtFragment.newInstance(obj));
        fragments.add(ForecastFragment.newInstance(obj));
        fragments.add(F10Fragment.newInstance(obj));


    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_f10;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        flContent = (FrameLayout) findViewById(R.id.tv_tab_lhbd);
        tabs = (TabLayout) findViewById(R.id.chart5);
        // Tab 0 is selected before the listener is added, so no callback fires, and its fragment
        // is placed by hand below.
        tabs.getTabAt(0).select();
        tabs.addOnTabSelectedListener(this);
        Fragment f = fragments.get(0);
        // Each child is tagged with its class's simple name; the same instances are reused on
        // every switch, so a child keeps its fields, such as a loaded list.
        getChildFragmentManager().beginTransaction().replace(R.id.tv_tab_lhbd, f, f.getClass().getSimpleName()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header and scroll view are looked up in the activity's layout, so the host must
        // contain these ids or these lines fail.
        header = getActivity().findViewById(R.id.customObservableScroll);
        ObservableScrollView mScrollView = (ObservableScrollView) getActivity().findViewById(R.id.ll_cancel);
        mScrollView.setScrollViewCallbacks(this);

        View toolbar = getActivity().findViewById(R.id.toolbar);

        try {
            // The minimum height is the screen height minus the status bar and toolbar, so even a
            // short child fills the viewport; any exception here is swallowed and the height is
            // left as it was.
            flContent.setMinimumHeight(getBaseActivity().getScreenHeight() - getBaseActivity().getStatusBarSize() - toolbar.getHeight());
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override//监听scroll滚动
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        headerHeight = header.getMeasuredHeight();
        // Header 300 and scrollY 450 give a translation of 150, which pins the tabs at the top;
        // scrollY 200 gives max(-100, 0) = 0, so the tabs move with the content.
        tabs.setTranslationY(Math.max(scrollY - headerHeight, 0));
    }

    private int headerHeight;

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Fragment f = fragments.get(tab.getPosition());
        // The same replace as in initView, keyed by tab position into the fragments list.
        getChildFragmentManager().beginTransaction().replace(R.id.tv_tab_lhbd, f, f.getClass().getSimpleName()).commit();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
