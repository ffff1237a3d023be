/*
 * Builds a year, month and day picker from three lists that share one click handler. Each pick
 * stores its part, resets the parts to its right to 0 and reports the whole triple to the
 * callback. The listener therefore sees partial dates, such as a year with month and day 0. The
 * year column holds the current year and the 150 before it, newest first, and initData clicks its
 * first row so the month column opens filled. OK only closes the dialog; cancel zeroes the stored
 * parts before closing, without calling the callback.
 */
package com.fenneno.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.fenneno.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateDialog extends Dialog implements AdapterView.OnItemClickListener {

	private Context context;
	private OnDateListener callback;
	private LayoutInflater inflater;
	private ListView yearListView, monthListView, dayListView;
	private ListAdapter yearAdapter, monthAdapter, dayAdapter;
	private int year, month, day;
	private List<Integer> yearList, monthList, dayList;
	private boolean flag = true;
	private TextView cancel, ok;

	/**
	 * Only this constructor stores the callback that each pick reports to.
	 */
	public DateDialog(Context context, OnDateListener callback) {
		super(context, R.style.Theme_CityDialog);
		this.context = context;
		this.callback = callback;
	}

	public DateDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected DateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(getContext());
		yearAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
			@Override
			public ListAdapter.ViewHolderBase createViewHolder() {
				return new DateDialog.ViewHolder();
			}
		});
		monthAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
			@Override
			public ListAdapter.ViewHolderBase createViewHolder() {
				return new DateDialog.ViewHolder();
			}
		});
		dayAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
			@Override
			public ListAdapter.ViewHolderBase createViewHolder() {
				return new DateDialog.ViewHolder();
			}
		});
		initView();
		initData();
	}

	private void initData() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		calendar.get(Calendar.MONTH);
		calendar.get(Calendar.DAY_OF_MONTH);
		yearList = new ArrayList<>();
		monthList = new ArrayList<>();
		dayList = new ArrayList<>();
		// Inserting each year at index 0 reverses the ascending loop, giving 151 entries from the
		// current year downward.
		for (int i = year - 150; i <= year; i++) {
			yearList.add(0, i);
		}
		yearAdapter.setDataList(yearList);
		yearListView.setAdapter(yearAdapter);
		// Position 0 is the current year, so the dialog opens with it chosen and twelve months
		// listed.
		yearListView.performItemClick(yearListView.getChildAt(0), 0, yearListView.getItemIdAtPosition(0));
	}

	private void initView() {
		View view = inflater.inflate(R.layout.dialog_date, null);
		yearListView = (ListView) view.findViewById(R.id.listView1);
		yearListView.setOnItemClickListener(this);
		monthListView = (ListView) view.findViewById(R.id.listView2);
		monthListView.setOnItemClickListener(this);
		dayListView = (ListView) view.findViewById(R.id.listView3);
		dayListView.setOnItemClickListener(this);
		cancel = (TextView) view.findViewById(R.id.cancel);
		ok = (TextView) view.findViewById(R.id.ok);
		ok.setOnClickListener(v -> {
			dismiss();
		});
		cancel.setOnClickListener(v -> {
			year = month = day = 0;
			dismiss();
		});
		setContentView(view);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.listView1:
				year = yearList.get(position);
				// A new year clears any earlier month and day picks.
				month = day = 0;
				callback.onDate(new int[]{
						year, month, day
				});
				monthList.clear();
				// Months are listed as 1 to 12; the Calendar call below subtracts 1 because
				// Calendar months start at 0.
				for (int i = 0; i < 12; i++) {
					monthList.add(i + 1);
				}
				monthAdapter.setDataList(monthList);
				monthListView.setAdapter(monthAdapter);
				// Days stay empty until a month is picked, since their count depends on both year
				// and month.
				dayAdapter.setDataList(new ArrayList<>());
				dayListView.setAdapter(dayAdapter);
				break;
			case R.id.listView2:
				month = monthList.get(position);
				day = 0;
				callback.onDate(new int[]{
						year, month, day
				});
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month - 1);
				// Setting the day to 1 stops today's day of month from spilling into the next
				// month; a 31st with month 4 would otherwise normalise to month 5.
				calendar.set(Calendar.DATE, 1);
				// Rolling day 1 back by one wraps to the last day of the same month without
				// changing the month: month 2 of a leap year gives 29, and month 4 gives 30.
				calendar.roll(Calendar.DATE, -1);
				int maxDate = calendar.get(Calendar.DATE);
				dayList.clear();
				for (int i = 0; i < maxDate; i++) {
					dayList.add(i + 1);
				}
				dayAdapter.setDataList(dayList);
				dayListView.setAdapter(dayAdapter);
				break;
			case R.id.listView3:
				day = dayList.get(position);
				callback.onDate(new int[]{
						year, month, day
				});
				break;
			default:
				break;

		}
	}

	public class ViewHolder extends ListAdapter.ViewHolderBase<Integer> {

		TextView id, name;

		@Override
		public View createView(LayoutInflater layoutInflater) {
			View view = layoutInflater.inflate(R.layout.item_addr, null);
			id = (TextView) view.findViewById(R.id.id);
			name = (TextView) view.findViewById(R.id.name);
			return view;
		}

		@Override
		public void showData(View convertView, final int position, Integer itemData) {
			// Only the number is shown; the id field of the shared row layout is left unset.
			name.setText("" + itemData);
		}
	}

}
