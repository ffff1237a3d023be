/*
 * Builds a cascading address picker from three lists that share one click handler. It tracks the
 * current contents of each column in list1 to list3 and the picks in addr1 to addr3. onCreate must
 * create the adapters before initView and initData, because initData fills the first column and
 * simulates a click on its first row, which loads the second column. A pick clears the picks to
 * its right, so the OK callback receives a three-slot array whose later slots stay null until
 * chosen.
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
import com.fenneno.app.bean.Addr;
import com.fenneno.app.utils.AddressHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Three-column address picker. Picking in the first list loads the second list using that entry's
 * district id, picking in the second loads the third the same way, and OK returns the picks.
 */
public class CityDialog extends Dialog implements AdapterView.OnItemClickListener {

	private Context context;
	private OnAddressListener callback;
	private LayoutInflater inflater;
	private ListView listView1, listView2, listView3;
	private ListAdapter adapter1, adapter2, adapter3;
	private Addr addr1, addr2, addr3;
	private List<Addr> list1, list2, list3;
	private boolean flag = true;
	private TextView cancel, ok;

	/**
	 * Only this constructor stores the callback that the OK button calls.
	 */
	public CityDialog(Context context, OnAddressListener callback) {
		super(context, R.style.Theme_CityDialog);
		this.context = context;
		this.callback = callback;
	}

	public CityDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected CityDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(getContext());
		adapter1 = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
			@Override
			public ListAdapter.ViewHolderBase createViewHolder() {
				return new CityDialog.ViewHolder();
			}
		});
		adapter2 = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
			@Override
			public ListAdapter.ViewHolderBase createViewHolder() {
				return new CityDialog.ViewHolder();
			}
		});
		adapter3 = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
			@Override
			public ListAdapter.ViewHolderBase createViewHolder() {
				return new CityDialog.ViewHolder();
			}
		});
		initView();
		initData();
	}

	private void initData() {
		// District id 0 selects the top level; the simulated click below reads its first entry, so
		// that level must not be empty.
		list1 = AddressHelper.get(getContext(), 0);
		adapter1.setDataList(list1);
		listView1.setAdapter(adapter1);
		// The clicked view may be null before the list is laid out; onItemClick ignores the view
		// and uses only the position.
		listView1.performItemClick(listView1.getChildAt(0), 0, listView1.getItemIdAtPosition(0));
	}

	private void initView() {
		View view = inflater.inflate(R.layout.dialog_city, null);
		listView1 = (ListView) view.findViewById(R.id.listView1);
		listView1.setOnItemClickListener(this);
		listView2 = (ListView) view.findViewById(R.id.listView2);
		listView2.setOnItemClickListener(this);
		listView3 = (ListView) view.findViewById(R.id.listView3);
		listView3.setOnItemClickListener(this);
		cancel = (TextView) view.findViewById(R.id.cancel);
		ok = (TextView) view.findViewById(R.id.ok);
		ok.setOnClickListener(v -> {
			callback.onAddress(new Addr[]{addr1, addr2, addr3});
			dismiss();
		});
		cancel.setOnClickListener(v -> dismiss());
		setContentView(view);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The sender is told apart by view id because the same listener is attached to all three
		// lists.
		switch (parent.getId()) {
			case R.id.listView1:
				addr1 = list1.get(position);
				addr2 = null;
				addr3 = null;
				list2 = AddressHelper.get(getContext(), addr1.getDistrictID());
				adapter2.setDataList(list2);
				// Setting the adapter again makes the list rebuild its rows from the new data.
				listView2.setAdapter(adapter2);
				// The third column is emptied so it cannot show children of the previous
				// second-column pick.
				adapter3.setDataList(new ArrayList<Addr>());
				listView3.setAdapter(adapter3);
				break;
			case R.id.listView2:
				addr2 = list2.get(position);
				addr3 = null;
				list3 = AddressHelper.get(getContext(), addr2.getDistrictID());
				adapter3.setDataList(list3);
				listView3.setAdapter(adapter3);
				break;
			case R.id.listView3:
				addr3 = list3.get(position);
				break;
			default:
				break;

		}
	}

	public class ViewHolder extends ListAdapter.ViewHolderBase<Addr> {

		TextView id, name;

		@Override
		public View createView(LayoutInflater layoutInflater) {
			View view = layoutInflater.inflate(R.layout.item_addr, null);
			id = (TextView) view.findViewById(R.id.id);
			name = (TextView) view.findViewById(R.id.name);
			return view;
		}

		@Override
		public void showData(View convertView, final int position, Addr itemData) {
			// Each row shows the district id beside its name.
			id.setText("" + itemData.getDistrictID());
			name.setText(itemData.getDistrictName());
		}
	}

}
