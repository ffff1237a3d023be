/*
 * Inflates a tab layout into itself. The title constructor stores the title, and getView then
 * finds the title view and shows it; the one-argument constructor does neither.
 */
package com.fenneno.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneno.app.R;

public class ItemTabInfo extends LinearLayout {
	private TextView tv_title;
	private String mTitle;

	public ItemTabInfo(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_tab_info, this);

	}

	public ItemTabInfo(Context context, String title) {
		this(context);
		mTitle = title;
		getView();
	}

	public void getView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mTitle);
	}
}
