/*
 * Hosts two child fragments in one container and switches between them with a two-button radio
 * group. initView reuses children that the child FragmentManager restored by tag, adds only those
 * not yet attached, and starts with the news child shown. handleSelect then shows one child and
 * hides the other on each check change.
 */
package com.fenneno.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.frame.base.BaseFragment;
import com.fenneno.app.R;

public class TabNewsFragment extends BaseFragment
{
	public static final String TAG = TabNewsFragment.class.getSimpleName();

	@Override
	public int getContainerViewId() {
		return R.layout.om_fragment_tab_news;
	}

	Toolbar toolbar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	RadioGroup rgTitle;
	RadioButton btnLeft;
	RadioButton btnRight;
	FrameLayout flContent;

	/**
	 * These defaults are replaced by the restored instances when the child manager already holds
	 * fragments with the same tags.
	 */
	Fragment fgNews = new NewsFragment();
	Fragment fgNeiCan = new NeiCanFragment();
	@Override
	public void initView(View convertView, Bundle savedInstanceState)
	{
		toolbar = (Toolbar) convertView.findViewById(R.id.toolbar);

		rgTitle = (RadioGroup)convertView.findViewById(R.id.rg_title);

		btnLeft = (RadioButton) convertView.findViewById(R.id.btn_left);
		btnRight = (RadioButton) convertView.findViewById(R.id.btn_right);

		flContent = (FrameLayout) convertView.findViewById(R.id.fl_content);

		FragmentManager fm = getChildFragmentManager();
		// After the fragment is recreated, the manager restores its children by tag. Reusing them
		// avoids adding a second copy to the container.
		Fragment restoredNews = fm.findFragmentByTag(NewsFragment.TAG);
		if (restoredNews != null){
			fgNews = restoredNews;
		}
		Fragment restoredNeiCan = fm.findFragmentByTag(NeiCanFragment.Companion.getTAG());
		if (restoredNeiCan != null){
			fgNeiCan = restoredNeiCan;
		}
		// Only children not yet attached are added, then the news child is shown. This matches the
		// start state whether the children are new or restored.
		FragmentTransaction ft = fm.beginTransaction();
		if (!fgNeiCan.isAdded()){
			ft.add(R.id.fl_content,fgNeiCan,NeiCanFragment.Companion.getTAG());
		}
		if (!fgNews.isAdded()){
			ft.add(R.id.fl_content,fgNews,NewsFragment.TAG);
		}
		ft.show(fgNews).hide(fgNeiCan).commit();

		rgTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int i) {
				handleSelect(i);
			}
		});
	}


	/**
	 * Only the right button selects the second child. Any other id, including the left button's,
	 * shows news.
	 */
	private void handleSelect(int btnID){
		switch (btnID){
			case R.id.btn_right:{
				getChildFragmentManager().beginTransaction().show(fgNeiCan).hide(fgNews).commit();
			}break;
			default:{
				getChildFragmentManager().beginTransaction().show(fgNews).hide(fgNeiCan).commit();
			}break;
		}
	}

}
