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

/**
 * Year, month and day picker. Every pick reports the current year, month and day through the
 * callback right away, so OK only dismisses.
 */
public class DateDialog extends Dialog implements AdapterView.OnItemClickListener {

	private Context context;
	private OnDateListener callback;
	private LayoutInflater inflater;
	private ListView listView1, listView2, listView3;
	private ListAdapter adapter1, adapter2, adapter3;
	private int year, month, day;
	private List<Integer> list1, list2, list3;
	private boolean flag = true;
	private TextView cancel, ok;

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
		adapter1 = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
			@Override
			public ListAdapter.ViewHolderBase createViewHolder() {
				return new DateDialog.ViewHolder();
			}
		});
		adapter2 = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
			@Override
			public ListAdapter.ViewHolderBase createViewHolder() {
				return new DateDialog.ViewHolder();
			}
		});
		adapter3 = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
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
		// Only the year is kept; the month and day results are discarded.
		int year = calendar.get(Calendar.YEAR);
		calendar.get(Calendar.MONTH);
		calendar.get(Calendar.DAY_OF_MONTH);
		list1 = new ArrayList<>();
		list2 = new ArrayList<>();
		list3 = new ArrayList<>();
		// Adds the current year and the 150 before it, 151 entries, each inserted at index 0 so
		// the newest year comes first.
		for (int i = year - 150; i <= year; i++) {
			list1.add(0, i);
		}
		adapter1.setDataList(list1);
		listView1.setAdapter(adapter1);
		// Selects the first row, the current year, which fills the month list.
		listView1.performItemClick(listView1.getChildAt(0), 0, listView1.getItemIdAtPosition(0));
	}

	private void initView() {
		View view = inflater.inflate(R.layout.dialog_date, null);
		listView1 = (ListView) view.findViewById(R.id.listView1);
		listView1.setOnItemClickListener(this);
		listView2 = (ListView) view.findViewById(R.id.listView2);
		listView2.setOnItemClickListener(this);
		listView3 = (ListView) view.findViewById(R.id.listView3);
		listView3.setOnItemClickListener(this);
		cancel = (TextView) view.findViewById(R.id.cancel);
		ok = (TextView) view.findViewById(R.id.ok);
		ok.setOnClickListener(v -> {
			dismiss();
		});
		cancel.setOnClickListener(v -> {
			// Cancel zeroes the fields but does not call the callback.
			year = month = day = 0;
			dismiss();
		});
		setContentView(view);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.listView1:
				year = list1.get(position);
				// A new year clears any earlier month and day picks.
				month = day = 0;
				callback.onDate(new int[]{
						year, month, day
				});
				list2.clear();
				for (int i = 0; i < 12; i++) {
					list2.add(i + 1);
				}
				adapter2.setDataList(list2);
				listView2.setAdapter(adapter2);
				// A new year empties the day list until a month is chosen.
				adapter3.setDataList(new ArrayList<>());
				listView3.setAdapter(adapter3);
				break;
			case R.id.listView2:
				month = list2.get(position);
				day = 0;
				callback.onDate(new int[]{
						year, month, day
				});
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				// Calendar.MONTH is zero-based, so month 1 maps to 0.
				calendar.set(Calendar.MONTH, month - 1);
				// Moving to day 1 first keeps the month from overflowing when today is past the
				// end of the target month. Rolling back one day then wraps to that month's last
				// day without changing the month, e.g. February of a leap year gives 29.
				calendar.set(Calendar.DATE, 1);
				calendar.roll(Calendar.DATE, -1);
				int maxDate = calendar.get(Calendar.DATE);
				list3.clear();
				for (int i = 0; i < maxDate; i++) {
					list3.add(i + 1);
				}
				adapter3.setDataList(list3);
				listView3.setAdapter(adapter3);
				break;
			case R.id.listView3:
				day = list3.get(position);
				callback.onDate(new int[]{
						year, month, day
				});
				break;
			default:
				break;

		}
	}

	/**
	 * Shows only the number, in the name field; id is left as inflated.
	 */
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
			name.setText("" + itemData);
		}
	}

}
