/*
 * Shows money-flow data for one instrument whose code arrives in the "obj" argument. onResume
 * registers on the event bus and calls doRequest, which sends two socket requests and an Rx call.
 * The Rx result stores junjia and only then asks for the l2stat data. onEvent routes each socket
 * reply by its Qid to setData, set5Day or setTick, which fill the ratio labels, the bars, the
 * five-day bars and the tick list. onPause unregisters and cancels every pending request.
 */
package com.fenneno.app.fragment;

import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.BaseActivity;
import com.android.frame.base.BaseFragment;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.BusProvider;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.android.frame.view.ListViewCompat;
import com.fenneno.app.R;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.app.widget.BarView;
import com.fenneno.app.widget.SpanBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import service.dzh.DzhApi;
import service.dzh.DzhConsts;
import service.dzh.model.Dyna;
import service.dzh.model.DzhResp;
import service.dzh.model.L2Stat;
import service.dzh.model.L2StatBean;
import service.dzh.model.QidHelper;
import service.dzh.model.Tick;
import service.dzh.model.TickBean;

@SuppressWarnings("deprecation")
public class ZijinFragment extends BaseFragment {
	public final static String TAG = ZijinFragment.class.getSimpleName();

	ListAdapter<Tick.TickData> mAdapter;
	/**
	 * Shared by every TickHolder row; tick times come in seconds and are multiplied by 1000 before
	 * formatting.
	 */
	SimpleDateFormat df_min = new SimpleDateFormat("HH:mm:ss");

	private TextView inflowAmount;
	private TextView inflowPriceRatio;
	private TextView inflowLargeRatio;
	private TextView inflowMediumRatio;
	private TextView inflowSmallRatio;

	private TextView out;
	private TextView out0;
	private TextView out1;
	private TextView out2;
	private TextView out3;

	private BarView bar1;
	private BarView bar2;
	private BarView bar3;
	private BarView bar4;

	private TextView inOut;

	private LinearLayout ll5days;

	private ListViewCompat listView;

	/**
	 * onEvent routes replies by comparing dzh.Qid with getQid for the same key used when sending,
	 * and cancel reuses those keys, so the three keys must match across all three methods.
	 */
	QidHelper qidHelper = new QidHelper(TAG);

	/**
	 * Kept so cancel can stop a dyna call still in flight; it is null when nothing is pending.
	 */
	private Subscription dynaSubscription;

	/**
	 * onCreate reads "obj" back from the arguments, so creating the fragment without this bundle
	 * makes getArguments() null there.
	 */
	public static ZijinFragment newInstance(String obj) {
		ZijinFragment fragment = new ZijinFragment();
		Bundle bundle = new Bundle();
		bundle.putString("obj", obj);
		fragment.setArguments(bundle);
		return fragment;
	}

	String obj;

	@Override
	public int getContainerViewId() {
		return R.layout.fragment_trade_broker_list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		obj = getArguments().getString("obj");
	}

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		inflowAmount = (TextView) findViewById(R.id.bar4);
		out = (TextView) findViewById(R.id.ll_5days);
		inOut = (TextView) findViewById(R.id.time);
		inflowPriceRatio = (TextView) findViewById(R.id.price);
		out0 = (TextView) findViewById(R.id.amount);
		inflowLargeRatio = (TextView) findViewById(2131755609);
		out1 = (TextView) findViewById(2131755610);
		inflowMediumRatio = (TextView) findViewById(R.id.progress);
		out2 = (TextView) findViewById(2131755612);
		inflowSmallRatio = (TextView) findViewById(2131755613);
		out3 = (TextView) findViewById(R.id.fl_user_content);

		bar1 = (BarView) findViewById(R.id.tv_user_collect);
		bar2 = (BarView) findViewById(R.id.tv_user_msg);
		bar3 = (BarView) findViewById(R.id.ll_add_weixin);
		bar4 = (BarView) findViewById(R.id.ll_tel);

		ll5days = (LinearLayout) findViewById(R.id.ll_vip);

		listView = (ListViewCompat) findViewById(R.id.list_view);
		// Rows are built by TickHolder, and setTick replaces the adapter's data list.
		mAdapter = new ListAdapter<>(
				new ListAdapter.ViewHolderCreator() {
					@Override
					public ListAdapter.ViewHolderBase createViewHolder() {
						return new TickHolder();
					}
				});
		listView.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering before doRequest lets onEvent receive the replies to the requests sent
		// there.
		BusProvider.getInstance().register(this);
		doRequest();
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
		cancel();
	}

	/**
	 * Can be called with nothing pending, since the subscription is null-checked and cleared after
	 * unsubscribing.
	 */
	void cancel() {
		DzhConsts.dzh_cancel(qidHelper.getQid("l2stat"));
		DzhConsts.dzh_cancel(qidHelper.getQid("l2stat_day2"));
		DzhConsts.dzh_cancel(qidHelper.getQid("zjl_tick"));
		if (dynaSubscription != null) {
			dynaSubscription.unsubscribe();
			dynaSubscription = null;
		}
	}

	@Override
	public void doRequest() {
		// Cancelling first means repeated calls from onResume or a state-101 event do not leave
		// duplicate streams running.
		cancel();

		DzhConsts.dzh_quote_tick(obj, 1, qidHelper.getQid("zjl_tick"));
		DzhConsts.dzh_l2stat_day2(obj, -10, 10, 0, qidHelper.getQid("l2stat_day2"));

		dynaSubscription = DzhApi.getApi(getApplication())
				.getDyna(obj)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Dyna>() {
					@Override
					public void call(Dyna dyna) {
						// Any missing level of the dyna reply skips both the junjia update and the
						// l2stat request.
						if (dyna != null
								&& dyna.getData() != null
								&& dyna.getData().getRepDataQuoteDynaSingle() != null
								&& dyna.getData().getRepDataQuoteDynaSingle().size() > 0
								&& dyna.getData().getRepDataQuoteDynaSingle().get(0) != null
								&& dyna.getData().getRepDataQuoteDynaSingle().get(0).getData() != null) {
							junjia = dyna.getData().getRepDataQuoteDynaSingle().get(0).getData().getJunJia();
							// l2stat is requested only after junjia is set, because setData passes
							// every ratio through calcDan, which multiplies by junjia.
							DzhConsts.dzh_l2stat_day(obj, -1, 1, 1, qidHelper.getQid("l2stat"));
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				});
	}

	/**
	 * State 101 re-sends all requests; state 102 carries data; other states are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(WebSocketEvent event) {
		int id = event.getState();
		switch (id) {
		case 101:
			doRequest();
			break;
		case 102:
			// Parse errors are logged and swallowed, so one bad message cannot escape the bus
			// handler.
			try {
				DzhResp dzh = JsonUtil.fromJson(event.getData(), DzhResp.class);
				if (dzh.Qid.equals(qidHelper.getQid("l2stat"))) {
					L2StatBean bean = new L2StatBean(1);
					bean.parseL2Stat(event.getData());
					setData(bean);
				} else if (dzh.Qid.equals(qidHelper.getQid("l2stat_day2"))) {
					L2StatBean bean = new L2StatBean(0);
					bean.parseL2Stat(event.getData());
					set5Day(bean);
				} else if (dzh.Qid.equals(qidHelper.getQid("zjl_tick"))) {
					TickBean tickBean = new TickBean();
					tickBean.parseTick(event.getData());
					setTick(tickBean);
				}
			} catch (Exception e) {
				Trace.e(TAG, "", e);
			}
			break;
		}
	}

	/**
	 * Needs more than one tick; a one-element list leaves the list unchanged. The copy is
	 * reversed, so [a,b,c] is shown as c, b, a.
	 */
	public void setTick(TickBean event) {
		if (event != null && event.getTick() != null && event.getTick().getData() != null
				&& event.getTick().getData().size() > 1) {
			List<Tick.TickData> tmpList = event.getTick().getData();
			mAdapter.getDataList().clear();
			for (int i = tmpList.size() - 1; i >= 0; i--) {
				mAdapter.getDataList().add(tmpList.get(i));
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	void set5Day(L2StatBean bean) {
		if (bean != null && bean.getL2Stat() != null && bean.getL2Stat().getData() != null
				&& bean.getL2Stat().getData().size() != 0) {
			List<L2Stat.StatData> tmpList = bean.getL2Stat().getData();
			// Reverses the bean's list in place. For d1..d7 the loop then takes d7, d6, d5, d4, d3
			// and inserts each at index 0, giving [d3,d4,d5,d6,d7], the last five in their
			// original order.
			Collections.reverse(tmpList);
			List<L2Stat.StatData> dataList = new ArrayList<>();

			long max = 0;
			for (int i = 0; i < tmpList.size() && i < 5; i++) {
				L2Stat.StatData data = tmpList.get(i);
				dataList.add(0, data);
				long zje = data.getZhuLiZiJinE();
				if (Math.abs(zje) > max) {
					max = Math.abs(zje);
				}
			}
			// Scaled by the same integer division by 10000 as fval, so bars and max share units;
			// for example 123456789 becomes 12345.
			max = max / 10000;

			SimpleDateFormat df = new SimpleDateFormat("MM-dd");
			for (int i = 0; i < dataList.size() && i < 5; i++) {
				L2Stat.StatData data = dataList.get(i);
				// Assumes ll5days holds at least as many BarView children as there are entries, up
				// to five.
				BarView barView = (BarView) ll5days.getChildAt(i);
				barView.setMax(max, 0);
				barView.setLabel(df.format(data.getShiJian() * 1000L));
				int fval = (int) (data.getZhuLiZiJinE() / 10000);
				barView.setValue(fval);
			}
		}
	}

	/**
	 * Stays 0 until the first dyna reply, so calcDan returns 0 before then.
	 */
	float junjia;

	void setData(L2StatBean bean) {
		if (bean != null && bean.getL2Stat() != null && bean.getL2Stat().getData() != null
				&& bean.getL2Stat().getData().size() != 0) {
			L2Stat l2Stat = bean.getL2Stat();

			// Each ratio is an int in thousandths: 125 is shown as "12.50%" and used as 0.125 in
			// calcDan.
			int[] bili = new int[] { l2Stat.getMaiRuTeDaDanBiLi(), l2Stat.getMaiRuDaDanBiLi(),
					l2Stat.getMaiRuZhongDanBiLi(), l2Stat.getMaiRuXiaoDanBiLi(), l2Stat.getMaiChuTeDaDanBiLi(),
					l2Stat.getMaiChuDaDanBiLi(), l2Stat.getMaiChuZhongDanBiLi(), l2Stat.getMaiChuXiaoDanBiLi() };
			// The first four ratios pair with the buy total and the last four with the sell total,
			// in the same order as bili.
			long[] dan = new long[] { l2Stat.getWeiTuoMaiRu(), l2Stat.getWeiTuoMaiRu(), l2Stat.getWeiTuoMaiRu(),
					l2Stat.getWeiTuoMaiRu(), l2Stat.getWeiTuoMaiChu(), l2Stat.getWeiTuoMaiChu(),
					l2Stat.getWeiTuoMaiChu(), l2Stat.getWeiTuoMaiChu() };

			// Label order matches bili: four buy entries, then four sell entries.
			TextView tvs[] = new TextView[] { inflowPriceRatio, inflowLargeRatio, inflowMediumRatio, inflowSmallRatio,
					out0, out1, out2, out3 };

			int[] zjl = new int[8];
			for (int i = 0; i < 8; i++) {
				zjl[i] = calcDan(bili[i], dan[i]);
				tvs[i].setText(String.valueOf(zjl[i]));
				tvs[i].setText(String.format("%.2f%%", bili[i] / 10.0f));
			}
			long inZl = l2Stat.getDaDanLiuRuJinE() / 10000;
			long outZl = l2Stat.getDaDanLiuChuJinE() / 10000;
			long inJin = inZl - outZl;
			inflowAmount.setText(inZl + "");
			out.setText(outZl + "");
			// Only positive values get "+". Negative values are green; zero and positive are red.
			inOut.setText((inJin > 0 ? "+" : "") + String.valueOf(inJin));
			inOut.setTextColor(inJin < 0 ? BaseActivity.GREEN : BaseActivity.RED);

			int[] io = new int[4];

			BarView[] bars = new BarView[] { bar1, bar2, bar3, bar4 };
			String[] labels = new String[] { "净超大", "净大单", "净中单", "净小单" };
			int max = 0;
			for (int i = 0; i < 4; i++) {
				// The net for each size class is the buy entry minus the matching sell entry four
				// slots later. For example, 500 and 800 give -300. The largest absolute net
				// becomes the shared scale for all four bars.
				io[i] = zjl[i] - zjl[i + 4];
				if (Math.abs(io[i]) > max) {
					max = Math.abs(io[i]);
				}
			}
			for (int i = 0; i < 4; i++) {
				bars[i].setMax(max, 0);
				bars[i].setLabel(labels[i]);
				bars[i].setValue(io[i]);
			}
		}
	}

	/**
	 * Truncates toward zero: dan 20000, bili 125, junjia 10.5 gives 20000 × 0.125 × 10.5 = 26250.
	 */
	int calcDan(int bili, long dan) {
		return (int) (dan * (bili / 1000f) * junjia);
	}

	/**
	 * One instance per list row; createView binds the four fields and showData fills them for each
	 * position.
	 */
	class TickHolder extends ListAdapter.ViewHolderBase<Tick.TickData> {

		TextView time;
		TextView jia;
		TextView liang;
		TextView bishu;

		@Override
		public View createView(LayoutInflater layoutInflater) {
			View convertView = layoutInflater.inflate(R.layout.item_tag_search,
					null);
			time = (TextView) convertView.findViewById(R.id.tv_vip);
			jia = (TextView) convertView.findViewById(R.id.tv_pay_num);
			liang = (TextView) convertView.findViewById(R.id.jia);
			bishu = (TextView) convertView.findViewById(R.id.liang);
			return convertView;
		}

		@Override
		public void showData(View convertView, int position, Tick.TickData data) {
			time.setText(df_min.format(data.getShiJian() * 1000L));
			SpanBuilder builder = new SpanBuilder();
			builder.append(String.format("%.2f", data.getChengJiaoJia()));
			// Direction 0 adds a green down marker and 1 a red up marker; any other value shows
			// the price alone.
			if (data.getMaiMaiFangXiang() == 0) {
				builder.append("▼", new ForegroundColorSpan(getBaseActivity().GREEN));
			} else if (data.getMaiMaiFangXiang() == 1) {
				builder.append("▲", new ForegroundColorSpan(getBaseActivity().RED));
			}
			jia.setText(builder);
			liang.setText("" + data.getDanCiChengJiaoLiang());
			bishu.setText(StockUtil.coverUnitNo(data.getDanCiChengJiaoDanBiShu()));
		}
	}
}
