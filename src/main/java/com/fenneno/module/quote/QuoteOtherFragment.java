/*
 * Shows one ranked list of stocks or sector blocks, chosen by the view id passed in as type, fed
 * by subscriptions over the dzh WebSocket service and reloaded by pull-to-refresh. doRequest sends
 * the request for the current type, and onReceiveMessage matches each reply's Qid to decide how to
 * parse it. For industry and concept lists, a first sort reply triggers a second ordered request;
 * for Hong Kong and US lists, an HTTP call to StockApi first supplies the code lists kept in
 * quote. Each data reply is merged into defaultList, which keeps server order, then copied into
 * the adapter and re-sorted by the active header sort. onStartMessage and the refresh handler both
 * cancel the current subscriptions before requesting again.
 */
package com.fenneno.module.quote;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.BaseFragment;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.module.stock.StockActivity;
import com.fenneno.module.stock.StockBlockFragment;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.DzhConsts;
import service.dzh.model.BaseResp;
import service.dzh.model.DzhUtil;
import service.dzh.model.QidHelper;
import service.dzh.model.Sort;
import service.dzh.model.StkDataResp;
import service.dzh.model.Stock;

/**
 * initView, onCancelMessage, doRequest, onReceiveMessage and the row click handler all switch on
 * the same type ids, so a new list type needs a case in each of them.
 */
public class QuoteOtherFragment extends BaseFragment {
	private static final String TAG = QuoteOtherFragment.class.getSimpleName();
	/**
	 * Both values travel in the arguments Bundle, so they are restored when Android re-creates the
	 * fragment, which a constructor parameter would not be.
	 */
	public static QuoteOtherFragment newInstance(int type, String title) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("title", title);
		QuoteOtherFragment fragment = new QuoteOtherFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getContainerViewId() {
		return R.layout.fragment_quote_other;
	}

	PtrClassicFrameLayout mPtrFrame;

	ListView mListView;
	ListAdapter<StkDataResp.StkData.RepDataStkData> mAdapter;
	ProgressLayout progressLayout;
	int type;
	String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a type argument the fragment falls back to R.id.tv_quote_cn_gn.
		type = getArguments().getInt("type", R.id.tv_quote_cn_gn);
		title = getArguments().getString("title");
	}

	@Override
	public void onResume() {
		super.onResume();
		// autoRefresh starts the pull-to-refresh animation, which calls onRefreshBegin and so
		// reloads the list on every resume; mPtrFrame is only assigned in initView, so that must
		// have run first.
		mPtrFrame.autoRefresh();
	}

	@Override
	public void onStartMessage() {
		super.onStartMessage();
		// Cancelling first means a restart does not leave the previous subscription for this type
		// running beside the new one.
		onCancelMessage();
		doRequest();
	}

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		mListView = (ListView) findViewById(R.id.lv_list);
		progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);

		// Only the row layout depends on type here: block lists use OtherListHolder, which also
		// shows each block's leading stock, while stock lists use ListHolder.
		switch (type) {
		case R.id.tv_quote_cn_zdf:
		case R.id.tv_quote_cn_zf5min:
			mAdapter = new ListAdapter<>(() -> new ListHolder());
			break;
		case R.id.tv_quote_cn_hy:
		case R.id.tv_quote_cn_gn:
		case R.id.tv_quote_cn_gn_5min:
		case R.id.tv_quote_cn_hy_5min:
			// 沪深市场-行业/概念列表（含龙头股）
			mAdapter = new ListAdapter<>(() -> new OtherListHolder());
			break;
		case R.id.tv_quote_hk:
		case R.id.tv_quote_hk_ah:
		case R.id.tv_quote_us_zhonggai:
		case R.id.tv_quote_us_tech:
		case R.id.tv_quote_us_daozhi:
			// 港股、美股列表
			mAdapter = new ListAdapter<>(() -> new ListHolder());
			break;
		}
		tvSortPrice = (TextView) view.findViewById(R.id.tv_sort_price);
		tvExt = (TextView) view.findViewById(R.id.tv_sort_zf);
		// The three sort icons get bounds from their minimum size because setCompoundDrawables,
		// unlike setCompoundDrawablesWithIntrinsicBounds, draws nothing for a drawable whose
		// bounds are empty.
		Drawable drawableDsc = getContext().getResources().getDrawable(R.drawable.om_ic_sort_desc);
		drawableDsc.setBounds(0, 0, drawableDsc.getMinimumWidth(), drawableDsc.getMinimumHeight());// 设置图片大小
		Drawable drawableAsc = getContext().getResources().getDrawable(R.drawable.om_ic_sort_asc);
		drawableAsc.setBounds(0, 0, drawableAsc.getMinimumWidth(), drawableAsc.getMinimumHeight());
		Drawable drawable0 = getContext().getResources().getDrawable(R.drawable.ic_sort);
		drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
		tvSortPrice.setCompoundDrawables(null, null, drawable0, null);
		tvExt.setCompoundDrawables(null, null, drawable0, null);
		// Each click on the price header cycles flagPrice 0, 1, 2, 0: ascending, descending, then
		// server order from defaultList. The change header's icon and flag are reset first, so
		// only one sort is active. For prices 10, 5, 8 the clicks show 5, 8, 10, then 10, 8, 5,
		// then 10, 5, 8 again.
		tvSortPrice.setOnClickListener(v -> {
			tvExt.setCompoundDrawables(null, null, drawable0, null);
			flagChg = 0;
			switch (flagPrice) {
			case 0:
				// 升序
				StockBlockFragment.ComparatorPriceAsce comparator = new StockBlockFragment.ComparatorPriceAsce();
				Collections.sort(mAdapter.getDataList(), comparator);
				mAdapter.notifyDataSetChanged();
				flagPrice = 1;
				tvSortPrice.setCompoundDrawables(null, null, drawableAsc, null);
				break;
			case 1:
				// 降序
				StockBlockFragment.ComparatorPriceDesc comparatorD = new StockBlockFragment.ComparatorPriceDesc();
				Collections.sort(mAdapter.getDataList(), comparatorD);
				mAdapter.notifyDataSetChanged();

				flagPrice = 2;
				tvSortPrice.setCompoundDrawables(null, null, drawableDsc, null);
				break;
			case 2:
				// 恢复默认
				mAdapter.getDataList().clear();
				mAdapter.getDataList().addAll(defaultList);
				mAdapter.notifyDataSetChanged();

				flagPrice = 0;
				tvSortPrice.setCompoundDrawables(null, null, drawable0, null);
				break;
			default:
				break;
			}
		});
		// Same three-state cycle as the price header, driven by flagChg and using the change
		// comparators from QuoteListFragment.
		tvExt.setOnClickListener(v -> {
			tvSortPrice.setCompoundDrawables(null, null, drawable0, null);
			flagPrice = 0;
			switch (flagChg) {
			case 0:
				// 升序
				QuoteListFragment.ComparatorChgAsce comparatorZdA = new QuoteListFragment.ComparatorChgAsce();
				Collections.sort(mAdapter.getDataList(), comparatorZdA);
				mAdapter.notifyDataSetChanged();
				flagChg = 1;
				tvExt.setCompoundDrawables(null, null, drawableAsc, null);
				break;
			case 1:
				// 降序
				QuoteListFragment.ComparatorChgDesc comparatorZdD = new QuoteListFragment.ComparatorChgDesc();
				Collections.sort(mAdapter.getDataList(), comparatorZdD);
				mAdapter.notifyDataSetChanged();
				flagChg = 2;
				tvExt.setCompoundDrawables(null, null, drawableDsc, null);
				break;
			case 2:
				// 恢复默认
				mAdapter.getDataList().clear();
				mAdapter.getDataList().addAll(defaultList);
				mAdapter.notifyDataSetChanged();
				flagChg = 0;
				tvExt.setCompoundDrawables(null, null, drawable0, null);
				break;
			default:
				break;
			}
		});
		mListView.setAdapter(mAdapter);
		// The last argument to StockActivity.start is 0 for the cn stock lists, 1 for the hk lists
		// and 2 for the us lists; block rows open StockActivity.startBlock instead.
		mListView.setOnItemClickListener((parent, itemView, position, id) -> {
			switch (type) {
			case R.id.tv_quote_cn_zdf:
			case R.id.tv_quote_cn_zf5min:
				StockActivity.start(getActivity(),
						mAdapter.getDataList().get(position).getZhongWenJianCheng(),
						mAdapter.getDataList().get(position).getObj(), 0);
				break;
			case R.id.tv_quote_cn_hy:
			case R.id.tv_quote_cn_gn:
			case R.id.tv_quote_cn_gn_5min:
			case R.id.tv_quote_cn_hy_5min:

				StockActivity.startBlock(getActivity(), mAdapter.getDataList().get(position).getZhongWenJianCheng(),
						mAdapter.getDataList().get(position).getObj());
				break;
			case R.id.tv_quote_hk:
			case R.id.tv_quote_hk_ah:
				StockActivity.start(getActivity(), mAdapter.getDataList().get(position).getZhongWenJianCheng(),
						mAdapter.getDataList().get(position).getObj(), 1);
				break;
			case R.id.tv_quote_us_zhonggai:
			case R.id.tv_quote_us_tech:
			case R.id.tv_quote_us_daozhi:
				StockActivity.start(getActivity(), mAdapter.getDataList().get(position).getZhongWenJianCheng(),
						mAdapter.getDataList().get(position).getObj(), 2);
				break;
			}
		});

		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		// Ties the last-updated time shown in the refresh header to this fragment;
		// disableWhenHorizontalMove keeps horizontal swipes from starting a pull.
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.disableWhenHorizontalMove(true);

		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Same cancel-then-request order as onStartMessage. The spinner is stopped by the
				// completion block in onReceiveMessage, or by a failed HTTP call in doRequest.
				onCancelMessage();
				doRequest();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is allowed only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
			}
		});
	}

	@Override
	public void onCancelMessage() {
		// gnzf5 and hyzf5 are cancelled for every type. The switch has no case for the two
		// 5-minute block types, so these two lines are what cancel those lists.
		DzhConsts.dzh_cancel(qidHelper.getQid("gnzf5"));
		DzhConsts.dzh_cancel(qidHelper.getQid("hyzf5"));
		switch (type) {
		case R.id.tv_quote_cn_zdf:
			DzhConsts.dzh_cancel(qidHelper.getQid("zhangdie"));
			break;
		case R.id.tv_quote_cn_zf5min:
			DzhConsts.dzh_cancel(qidHelper.getQid("fengzhong5"));
			break;
		case R.id.tv_quote_cn_hy:
			DzhConsts.dzh_cancel(qidHelper.getQid("hyzf"));
			break;
		case R.id.tv_quote_cn_gn:
			DzhConsts.dzh_cancel(qidHelper.getQid("gnzf"));
			break;
		case R.id.tv_quote_hk:
			DzhConsts.dzh_cancel(qidHelper.getQid("HSI"));
			break;
		case R.id.tv_quote_hk_ah:
			DzhConsts.dzh_cancel(qidHelper.getQid("AH"));
			break;
		case R.id.tv_quote_us_zhonggai:
			DzhConsts.dzh_cancel(qidHelper.getQid("CN"));
			break;
		case R.id.tv_quote_us_tech:
			DzhConsts.dzh_cancel(qidHelper.getQid("TECH"));
			break;
		case R.id.tv_quote_us_daozhi:
			DzhConsts.dzh_cancel(qidHelper.getQid("DJ"));
			break;
		}
	}

	@Override
	public void onReceiveMessage(WebSocketEvent event) {
		super.onReceiveMessage(event);
		try {
			// Every message is first parsed as BaseResp just to read Err and Qid; the same JSON is
			// parsed again as Sort or StkDataResp once the Qid shows which request it answers. A
			// nonzero Err skips the data but still reaches the completion block at the end.
			BaseResp dzh = JsonUtil.fromJson(event.getData(), BaseResp.class);
			if (dzh.Err == 0) {
				// The hygn reply only lists block codes. It is turned into a second request whose
				// own Qid (hyzf, hyzf5, gnzf or gnzf5) brings the rows handled by the branches
				// below. formatCode gets the sorted codes, 200 and one or two code prefixes, and
				// the request orders by ZhangFu or FenZhongZhangFu5 depending on type.
				if (dzh.Qid.equals(qidHelper.getQid("hygn"))) {
					Sort sort = JsonUtil.fromJson(event.getData(), Sort.class);
					if (type == R.id.tv_quote_cn_hy) {
						// 行业涨幅排序
						DzhConsts.dzh_stkdata_orderby(
								DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 200, "B$991"),
								"ZhangFu", true, 0, 0, qidHelper.getQid("hyzf"));
					}

					if (type == R.id.tv_quote_cn_hy_5min) {
						// 行业5分钟涨幅排序
						DzhConsts.dzh_stkdata_orderby(
								DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 200, "B$991"),
								"FenZhongZhangFu5", true, 0, 0, qidHelper.getQid("hyzf5"));
					}

					if (type == R.id.tv_quote_cn_gn) {
						// 概念涨幅排序
						DzhConsts.dzh_stkdata_orderby(
								DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 200, "B$993",
										"B$994"),
								"ZhangFu", true, 0, 0, qidHelper.getQid("gnzf"));
					}
					if (type == R.id.tv_quote_cn_gn_5min) {
						// 概念5分钟涨幅排序
						DzhConsts.dzh_stkdata_orderby(
								DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 200, "B$993",
										"B$994"),
								"FenZhongZhangFu5", true, 0, 0, qidHelper.getQid("gnzf5"));

					}
				} else if (dzh.Qid.equals(qidHelper.getQid("hyzf")) || dzh.Qid.equals(qidHelper.getQid("gnzf"))) {
					// Parsing and copying the rows happen on the receiving thread. Only the merge
					// into defaultList and the adapter list is posted with uiThread, so both lists
					// change on the UI thread, where the ListView reads them.
					StkDataResp stkData = JsonUtil.fromJson(event.getData(), StkDataResp.class);
					List<StkDataResp.StkData.RepDataStkData> rows = new ArrayList<>(stkData.getData().getRepDataStkData());
					uiThread(() -> {
					int index = 0;
					for (StkDataResp.StkData.RepDataStkData data : rows) {
						// Rows are updated in place by index so the objects already in the adapter
						// list stay the same ones, and new rows are only appended. Rows past the
						// end of a shorter response are removed after the loop.
						if (defaultList.size() > index) {
							defaultList.get(index).setObj(data.getObj());
							defaultList.get(index).setShiFouTingPai(data.getShiFouTingPai());
							defaultList.get(index).setZhangFu(data.getZhangFu());
							defaultList.get(index).setZuiXinJia(data.getZuiXinJia());
							defaultList.get(index).setZhangDie(data.getZhangDie());
							defaultList.get(index).setZhongWenJianCheng(data.getZhongWenJianCheng());
							defaultList.get(index).setFenZhongZhangFu5(data.getFenZhongZhangFu5());
							defaultList.get(index).setLingZhangGu(data.getLingZhangGu());
						} else {
							defaultList.add(data);
						}
						index++;
					}
					// For an empty reply index stays 0 and this clears all of defaultList, so the
					// list then shows no rows.
					defaultList.subList(index, defaultList.size()).clear();
					// Each push replaces the adapter rows with defaultList in server order, and
					// then reapplies the price or change sort selected by flagPrice/flagChg.
						mAdapter.getDataList().clear();
						mAdapter.getDataList().addAll(defaultList);
						QuoteListFragment.applySort(mAdapter.getDataList(), flagPrice, flagChg);
					});
				} else if (dzh.Qid.equals(qidHelper.getQid("hyzf5"))
						|| dzh.Qid.equals(qidHelper.getQid("gnzf5"))) {
					StkDataResp stkData = JsonUtil.fromJson(event.getData(), StkDataResp.class);
					List<StkDataResp.StkData.RepDataStkData> rows = new ArrayList<>(stkData.getData().getRepDataStkData());
					uiThread(() -> {
					int index = 0;
					for (StkDataResp.StkData.RepDataStkData data : rows) {
						if (defaultList.size() > index) {
							defaultList.get(index).setObj(data.getObj());
							defaultList.get(index).setShiFouTingPai(data.getShiFouTingPai());
							defaultList.get(index).setZuiXinJia(data.getZuiXinJia());
							defaultList.get(index).setZhangDie(data.getZhangDie());
							defaultList.get(index).setZhongWenJianCheng(data.getZhongWenJianCheng());
							defaultList.get(index).setLingZhangGu(data.getLingZhangGu());
							// Here ZhangFu and FenZhongZhangFu5 are stored swapped, for existing
							// rows and for new rows below alike, so the 5-minute value lands in
							// the field OtherListHolder shows as the change. Example: a reply row
							// with ZhangFu 2.1 and FenZhongZhangFu5 0.4 is kept as ZhangFu 0.4 and
							// FenZhongZhangFu5 2.1.
							defaultList.get(index).setFenZhongZhangFu5(data.getZhangFu());
							defaultList.get(index).setZhangFu(data.getFenZhongZhangFu5());
						} else {
							// A new row is the reply object itself, so its two fields are swapped
							// in place before it is added.
							float zhangFu = data.getZhangFu();
							data.setZhangFu(data.getFenZhongZhangFu5());
							data.setFenZhongZhangFu5(zhangFu);
							defaultList.add(data);
						}
						index++;
					}
					defaultList.subList(index, defaultList.size()).clear();
						mAdapter.getDataList().clear();
						mAdapter.getDataList().addAll(defaultList);
						QuoteListFragment.applySort(mAdapter.getDataList(), flagPrice, flagChg);
					});
				} else if (dzh.Qid.equals(qidHelper.getQid("fengzhong5"))
						|| dzh.Qid.equals(qidHelper.getQid("zhangdie"))
						|| dzh.Qid.equals(qidHelper.getQid("HSI"))
						|| dzh.Qid.equals(qidHelper.getQid("AH"))
						|| dzh.Qid.equals(qidHelper.getQid("CN"))
						|| dzh.Qid.equals(qidHelper.getQid("TECH"))
						|| dzh.Qid.equals(qidHelper.getQid("DJ"))) {
					// Stock-list replies for cn, hk and us merge the same way as block replies,
					// except that LingZhangGu is not copied; ListHolder does not show a leading
					// stock.
					StkDataResp stkData = JsonUtil.fromJson(event.getData(), StkDataResp.class);
					List<StkDataResp.StkData.RepDataStkData> rows = new ArrayList<>(stkData.getData().getRepDataStkData());
					uiThread(() -> {
					int index = 0;
					for (StkDataResp.StkData.RepDataStkData data : rows) {
						if (defaultList.size() > index) {
							defaultList.get(index).setObj(data.getObj());
							defaultList.get(index).setShiFouTingPai(data.getShiFouTingPai());
							defaultList.get(index).setZhangFu(data.getZhangFu());
							defaultList.get(index).setZuiXinJia(data.getZuiXinJia());
							defaultList.get(index).setZhangDie(data.getZhangDie());
							defaultList.get(index).setZhongWenJianCheng(data.getZhongWenJianCheng());
							defaultList.get(index).setFenZhongZhangFu5(data.getFenZhongZhangFu5());
						} else {
							defaultList.add(data);
						}
						index++;
					}
					defaultList.subList(index, defaultList.size()).clear();
						mAdapter.getDataList().clear();
						mAdapter.getDataList().addAll(defaultList);
						QuoteListFragment.applySort(mAdapter.getDataList(), flagPrice, flagChg);
					});
				}
			}

		} catch (Exception e) {
			// Any parse failure, or a null reached while reading the data, is logged and
			// swallowed, so the completion block below still runs.
			Trace.e(TAG, "", e);
		}
		// Posted for every message, whether its Qid matched or not, so the adapter is redrawn and
		// the refresh spinner and progress view are dismissed even after an error reply.
		uiThread(() -> {
			mAdapter.notifyDataSetChanged();
			progressLayout.showContent();
			mPtrFrame.refreshComplete();
		});
	}

	@Override
	public void doRequest() {
		super.doRequest();
		// The request depends on type. cn stock rankings go straight to dzh_stkdata_gql, block
		// lists first request the block sort under hygn, and hk and us lists first load code lists
		// over HTTP.
		switch (type) {
		case R.id.tv_quote_cn_zdf:
			// The ranking reply comes back under the zhangdie Qid and is handled by the stock-list
			// branch of onReceiveMessage.
			DzhConsts.dzh_stkdata_gql("ZhangFu", true, 0, 0, 1, qidHelper.getQid("zhangdie"));
			break;
		case R.id.tv_quote_cn_zf5min:
			DzhConsts.dzh_stkdata_gql("FenZhongZhangFu5", true, 0, 0, 1, qidHelper.getQid("fengzhong5"));
			break;
		case R.id.tv_quote_cn_hy:
		case R.id.tv_quote_cn_gn:
		case R.id.tv_quote_cn_gn_5min:
		case R.id.tv_quote_cn_hy_5min:
			// Every block type sends the same request; which follow-up ranking is issued is
			// decided by type when the hygn reply arrives.
			DzhConsts.dzh_sort("B$", true, 0, 0, qidHelper.getQid("hygn"));
			break;
		case R.id.tv_quote_hk:
			// The HTTP reply is merged into quote on the main thread, and the code list under the
			// type's key (HSI here) is sent as an ordered request; a null reply keeps whatever
			// quote held from an earlier call. On failure no dzh request is sent, so the spinner
			// is stopped here instead of in onReceiveMessage.
			StockApi.defaultService(getApplication()).quote("hk")
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(resp -> {
						if (resp != null) {
							quote.putAll(resp);
						}
						DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("HSI")), "ZhangFu", true, 0, 0,
								qidHelper.getQid("HSI"));
					}, e -> {
						Trace.e(e);
						progressLayout.showContent();
						mPtrFrame.refreshComplete();
					});
			break;
		case R.id.tv_quote_hk_ah:
			// Same as the hk case but ordered from the AH code list; both hk types pass 0 as the
			// fifth argument, where the us types pass 1.
			StockApi.defaultService(getApplication()).quote("hk")
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(resp -> {
						if (resp != null) {
							quote.putAll(resp);
						}
						DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("AH")), "ZhangFu", true, 0, 0,
								qidHelper.getQid("AH"));
					}, e -> {
						Trace.e(e);
						progressLayout.showContent();
						mPtrFrame.refreshComplete();
					});
			break;
		case R.id.tv_quote_us_zhonggai:
			// US lists use the us quote endpoint and read CN, TECH or DJ from the shared quote
			// map.
			StockApi.defaultService(getApplication()).quote("us")
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(resp -> {
						if (resp != null) {
							quote.putAll(resp);
						}
						DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("CN")), "ZhangFu", true, 0, 1,
								qidHelper.getQid("CN"));
					}, e -> {
						Trace.e(e);
						progressLayout.showContent();
						mPtrFrame.refreshComplete();
					});
			break;
		case R.id.tv_quote_us_tech:
			StockApi.defaultService(getApplication()).quote("us")
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(resp -> {
						if (resp != null) {
							quote.putAll(resp);
						}
						DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("TECH")), "ZhangFu", true, 0, 1,
								qidHelper.getQid("TECH"));
					}, e -> {
						Trace.e(e);
						progressLayout.showContent();
						mPtrFrame.refreshComplete();
					});
			break;
		case R.id.tv_quote_us_daozhi:
			StockApi.defaultService(getApplication()).quote("us")
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(resp -> {
						if (resp != null) {
							quote.putAll(resp);
						}
						DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("DJ")), "ZhangFu", true, 0, 1,
								qidHelper.getQid("DJ"));
					}, e -> {
						Trace.e(e);
						progressLayout.showContent();
						mPtrFrame.refreshComplete();
					});
			break;
		}
	}

	/**
	 * Ids from getQid for keys such as hygn or HSI are attached to requests and compared with each
	 * reply's Qid.
	 */
	QidHelper qidHelper = new QidHelper(TAG);
	/**
	 * Code lists from StockApi keyed by list name; putAll adds or replaces keys, so entries from
	 * the hk and us endpoints collect in one map.
	 */
	final Map<String, List<Stock>> quote = new HashMap<>();

	/**
	 * Row for a single stock showing its name, latest price and change.
	 */
	public class ListHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {

		TextView tvName;
		TextView tvCode;
		TextView tvZuixinjia;
		TextView tvZhangfu;

		@Override
		public View createView(LayoutInflater mInflater) {
			View convertView = mInflater.inflate(R.layout.om_item_quote_template,
					null, false);
			tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tvCode = (TextView) convertView.findViewById(R.id.tv_code);
			tvZuixinjia = (TextView) convertView.findViewById(R.id.tv_zuixinjia);
			tvZhangfu = (TextView) convertView.findViewById(R.id.tv_zhangfu);

			return convertView;
		}

		@Override
		public void showData(View convertView, int position,
				StkDataResp.StkData.RepDataStkData itemData) {
			// Rows whose Obj is null or empty bind nothing.
			if (!TextUtils.isEmpty(itemData.getObj())) {
				tvName.setText(itemData.getZhongWenJianCheng());
				// Hong Kong lists pass 3 as an extra last argument to both formatters; other lists
				// use the shorter overloads.
				if (type == R.id.tv_quote_hk || type == R.id.tv_quote_hk_ah) {
					StockUtil.setZuiXinJiaText(tvZuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(),
							itemData.getShiFouTingPai(), "-", 3);
					StockUtil.setBgZhangfuText(tvZhangfu, itemData.getZhangFu(),
							itemData.getShiFouTingPai(), 3);
				} else {
					StockUtil.setZuiXinJiaText(tvZuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(),
							itemData.getShiFouTingPai(), "-");
					StockUtil.setBgZhangfuText(tvZhangfu, itemData.getZhangFu(),
							itemData.getShiFouTingPai());
				}
			}
		}
	}

	/**
	 * Variant row that adds the 5-minute change, FenZhongZhangFu5, with a percent suffix in its
	 * own column beside the day's change.
	 */
	public class ListFzHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {

		TextView tv_name;
		TextView tv_zuixinjia;
		TextView tv_zhangfu;
		TextView tv_fz;

		@Override
		public View createView(LayoutInflater mInflater) {
			View convertView = mInflater.inflate(R.layout.layout_item_quote_fz,
					null, false);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			tv_zuixinjia = (TextView) convertView.findViewById(R.id.tv_zuixinjia);
			tv_fz = (TextView) convertView.findViewById(R.id.tv_fz);
			tv_zhangfu = (TextView) convertView.findViewById(R.id.tv_zhangfu);

			return convertView;
		}

		@Override
		public void showData(View convertView, int position,
				StkDataResp.StkData.RepDataStkData itemData) {
			if (!TextUtils.isEmpty(itemData.getObj())) {
				tv_name.setText(itemData.getZhongWenJianCheng());
				StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(),
						itemData.getShiFouTingPai(), "-");
				StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai());
				StockUtil.setColorText(tv_fz, itemData.getFenZhongZhangFu5(),
						itemData.getShiFouTingPai(), "%");
			}
		}
	}

	/**
	 * Row for an industry or concept block: the block's price and change, plus the name, price and
	 * change of its LingZhangGu entry.
	 */
	public class OtherListHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {

		TextView tv_name;
		TextView tv_zuixinjia;
		TextView tv_zhangfu;
		TextView tv_longtou;
		TextView tv_longtou_zuixinjia;
		TextView tv_longtou_zhangfu;

		@Override
		public View createView(LayoutInflater mInflater) {
			View convertView = mInflater.inflate(
					R.layout.layout_item_quote_template_other, null, false);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			tv_zuixinjia = (TextView) convertView.findViewById(R.id.tv_zuixinjia);
			tv_zhangfu = (TextView) convertView.findViewById(R.id.tv_zhangfu);
			tv_longtou = (TextView) convertView.findViewById(R.id.tv_longtou);
			tv_longtou_zuixinjia = (TextView) convertView
					.findViewById(R.id.tv_longtou_zuixinjia);
			tv_longtou_zhangfu = (TextView) convertView
					.findViewById(R.id.tv_longtou_zhangfu);
			return convertView;
		}

		@Override
		public void showData(View convertView, int position,
				StkDataResp.StkData.RepDataStkData itemData) {
			if (!TextUtils.isEmpty(itemData.getObj())) {
				tv_name.setText(itemData.getZhongWenJianCheng());
				StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(),
						itemData.getShiFouTingPai(), "-");
				StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai());

				StkDataResp.StkData.RepDataStkData.LingZhangGu lingZhangGu = itemData.getLingZhangGu();
				// The leader views are set only when LingZhangGu is present, and the leader's
				// values are formatted with the block's own suspension flag.
				if (lingZhangGu != null) {
					tv_longtou.setText(lingZhangGu.getZhongWenJianCheng());
					StockUtil.setZuiXinJiaText(tv_longtou_zuixinjia, lingZhangGu.getZuiXinJia(), lingZhangGu.getZhangFu(),
							itemData.getShiFouTingPai(), "-");
					StockUtil.setZhangfuText(tv_longtou_zhangfu, lingZhangGu.getZhangFu(), itemData.getShiFouTingPai());
				}
			}
		}
	}

	/**
	 * Header views for the price and change sorts, assigned in initView and used by both click
	 * handlers to reset each other's icon.
	 */
	private TextView tvSortPrice;
	private TextView tvExt;

	/**
	 * Rows in the order of the last server reply; merges update its objects in place, and the sort
	 * headers restore the adapter from it. flagPrice and flagChg below use 0 for unsorted, 1 for
	 * ascending and 2 for descending, and the click handlers keep at most one of them nonzero.
	 */
	private List<StkDataResp.StkData.RepDataStkData> defaultList = new ArrayList<>();

	// 价格
	int flagPrice = 0;
	// 涨幅
	int flagChg = 0;

	/**
	 * Orders rows by latest price, ascending. A null row, or one whose ShiFouTingPai is nonzero,
	 * counts as price 0 and so sorts before every positive price. Example: a suspended row priced
	 * 12 against an active row priced 3 gives a = 0, b = 3 and returns -1.
	 */
	public static class ComparatorPriceAsce implements Comparator<StkDataResp.StkData.RepDataStkData> {
		@Override
		public int compare(StkDataResp.StkData.RepDataStkData lhs, StkDataResp.StkData.RepDataStkData rhs) {
			float a = 0, b = 0;
			if (lhs != null) {
				if (lhs.getShiFouTingPai() == 0) {
					a = lhs.getZuiXinJia();
				}
			}
			if (rhs != null) {
				if (rhs.getShiFouTingPai() == 0) {
					b = rhs.getZuiXinJia();
				}
			}
			return a > b ? 1 : (a < b) ? -1 : 0;
		}
	}

	/**
	 * Mirror of ComparatorPriceAsce with the result reversed, so rows counted as 0 go after every
	 * positive price.
	 */
	public static class ComparatorPriceDesc implements Comparator<StkDataResp.StkData.RepDataStkData> {
		@Override
		public int compare(StkDataResp.StkData.RepDataStkData lhs, StkDataResp.StkData.RepDataStkData rhs) {
			float a = 0, b = 0;
			if (lhs != null) {
				if (lhs.getShiFouTingPai() == 0) {
					a = lhs.getZuiXinJia();
				}
			}
			if (rhs != null) {
				if (rhs.getShiFouTingPai() == 0) {
					b = rhs.getZuiXinJia();
				}
			}
			return a < b ? 1 : (a > b) ? -1 : 0;
		}
	}

	/**
	 * Same zero rule applied to ZhangFu: a null or suspended row counts as a change of 0, so it
	 * falls between falling and rising rows. Example: changes -1.5, a suspended 4.0 and 2.0 sort
	 * as -1.5, the suspended row, then 2.0.
	 */
	public static class ComparatorChgAsce implements Comparator<StkDataResp.StkData.RepDataStkData> {
		@Override
		public int compare(StkDataResp.StkData.RepDataStkData o1, StkDataResp.StkData.RepDataStkData o2) {
			float a = 0, b = 0;
			if (o1 != null) {
				if (o1.getShiFouTingPai() == 0) {
					a = o1.getZhangFu();
				}
			}
			if (o2 != null) {
				if (o2.getShiFouTingPai() == 0) {
					b = o2.getZhangFu();
				}
			}
			if (a > b) {
				return 1;
			} else if (a < b) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Descending counterpart of ComparatorChgAsce. Equal values return 0, and Collections.sort is
	 * stable, so tied rows keep their previous relative order.
	 */
	public static class ComparatorChgDesc implements Comparator<StkDataResp.StkData.RepDataStkData> {

		@Override
		public int compare(StkDataResp.StkData.RepDataStkData o1, StkDataResp.StkData.RepDataStkData o2) {
			float a = 0, b = 0;
			if (o1 != null) {
				if (o1.getShiFouTingPai() == 0) {
					a = o1.getZhangFu();
				}
			}
			if (o2 != null) {
				if (o2.getShiFouTingPai() == 0) {
					b = o2.getZhangFu();
				}
			}
			if (a < b) {
				return 1;
			} else if (a > b) {
				return -1;
			}
			return 0;
		}

	}
}
