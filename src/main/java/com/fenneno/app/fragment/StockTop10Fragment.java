/*
 * Shows a ten-row stock list filled from two live data subscriptions, and keeps its tab strip
 * pinned under a scrolling header. initView seeds the adapter with ten placeholder rows.
 * onStartMessage opens two "ZhangFu" queries of five items each, differing only in the boolean
 * flag. onReceiveMessage matches each reply by query id and copies its fields into rows 0–4 or
 * 5–9. onCancelMessage closes both queries with the same ids. onResume registers this fragment as
 * the activity's scroll callback, and onScrollChanged moves the tab strip.
 */
package com.fenneno.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.BaseFragment;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.fenneno.app.R;
import com.fenneno.app.activity.StockActivity;
import com.fenneno.app.utils.StockUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import service.dzh.DzhConsts;
import service.dzh.model.DzhResp;
import service.dzh.model.DzhStk;
import service.dzh.model.QidHelper;

public class StockTop10Fragment extends BaseFragment implements
    ObservableScrollViewCallbacks {

  /**
   * Copied from the arguments in onCreate under the keys that newInstance writes.
   */
  public String name;
  public String obj;

  @Override
  public int getContainerViewId() {
    return R.layout.om_fragment_news;
  }

  /**
   * Build the fragment through this factory, because onCreate reads getArguments() without a null
   * check and a bare constructor would fail there.
   */
  public static StockTop10Fragment newInstance(String intent1, String intent2) {
    StockTop10Fragment fragment = new StockTop10Fragment();
    Bundle args = new Bundle();
    args.putString("ext.name", intent1);
    args.putString("ext.obj", intent2);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    name = getArguments().getString("ext.name");
    obj = getArguments().getString("ext.obj");
  }

  private FrameLayout flFull;

  private ListView listView;

  /**
   * Holds exactly ten rows for the fragment's life; replies change the fields of these rows and
   * never replace the row objects.
   */
  ListAdapter<DzhStk.StkData.RepDataStkData> mAdapter;

  @Override
  public void initView(View convertView, Bundle savedInstanceState) {

    flFull = (FrameLayout) findViewById(R.id.tab_us);
    listView = (ListView) findViewById(R.id.list_view);
    tabStock = (LinearLayout) findViewById(R.id.fl_full);
    tvSortPrice = (TextView) findViewById(R.id.tv_zhangfu);
    tvExt = (TextView) findViewById(R.id.tv_sort_price);

    mAdapter =
        new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
          @Override
          public ListAdapter.ViewHolderBase createViewHolder() {
            return new StockHolder();
          }

        });

    // Clearing first keeps the seed at ten rows if initView runs again for a recreated view.
    defaultList.clear();

    // These placeholders let the reply handlers write into fixed positions 0–9 by index before any
    // data has arrived.
    for (int i = 0; i < 10; i++) {
      defaultList.add(new DzhStk.StkData.RepDataStkData(""));
    }

    mAdapter.getDataList().clear();
    mAdapter.getDataList().addAll(defaultList);
    mAdapter.notifyDataSetChanged();

    listView.setAdapter(mAdapter);

    // listview添加点击事件
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Reads the row's current name and code at click time, so a row tapped before its reply
        // has arrived passes whatever the placeholder holds.
        StockActivity.start(getActivity(), mAdapter.getDataList()
            .get(i)
            .getZhongWenJianCheng(), mAdapter.getDataList().get(i).getObj());
      }
    });

  }

  private LinearLayout tabStock;
  private TextView tvSortPrice;
  private TextView tvExt;

  int flagPrice = 0;
  int flagChg = 0;

  private List<DzhStk.StkData.RepDataStkData> defaultList = new ArrayList<>();

  View tab_stock;
  View header;

  int headerHeight;

  @Override
  public void onResume() {
    super.onResume();

    // The header and scroll view belong to the host activity, so they are looked up here, after
    // the activity layout exists, and not in initView.
    tab_stock = getView().findViewById(R.id.fl_full);
    header = getActivity().findViewById(R.id.customObservableScroll);
    ObservableScrollView scrollView = (ObservableScrollView) getActivity().findViewById(R.id.ll_cancel);
    scrollView.setScrollViewCallbacks(this);
    try {
      View toolbar = getActivity().findViewById(R.id.toolbar);
      // Fills the space below the toolbar so the list area can scroll far enough to pin the tabs.
      // For example, 1920 − 75 − 168 = 1677 px. Any failure, such as a missing toolbar, leaves the
      // default minimum height.
      int h = getBaseActivity().getScreenHeight() -
          getBaseActivity().getStatusBarSize() -
          toolbar.getHeight();
      flFull.setMinimumHeight(h);
    } catch (Exception ignore) {

    }
  }

  @Override
  public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    // 头部滚出后让标签栏停在顶部
    headerHeight = header.getMeasuredHeight();
    // For example, with a header height of 300: scrollY 200 gives 0 and the strip stays in place,
    // while scrollY 450 gives 150, which offsets the scroll exactly and keeps the strip at the
    // top.
    tab_stock.setTranslationY(Math.max(scrollY - headerHeight, 0));
  }

  @Override
  public void onDownMotionEvent() {
  }

  @Override
  public void onUpOrCancelMotionEvent(ScrollState scrollState) {
  }

  // 跟踪接口查询的键值
  QidHelper qidHelper = new QidHelper(toString());

  @Override
  public void onStartMessage() {
    super.onStartMessage();

    // Both queries ask for five items starting at 0 and differ only in the boolean, so together
    // they fill the ten rows. Each uses its own id key, which onReceiveMessage uses to pick the
    // half to fill.
    DzhConsts.dzh_stkdata_gql("ZhangFu", true, 0,
        5,
        1,
        qidHelper.getQid("zhangdie1"));

    DzhConsts.dzh_stkdata_gql("ZhangFu", false, 0,
        5,
        1,
        qidHelper.getQid("zhangdie2"));


  }

  @Override
  public void onCancelMessage() {
    super.onCancelMessage();
    // The ids must be the same ones used to subscribe, or the queries stay open.
    DzhConsts.dzh_cancel(qidHelper.getQid("zhangdie1"));
    DzhConsts.dzh_cancel(qidHelper.getQid("zhangdie2"));
  }

  public static final String TAG = StockTop10Fragment.class.getSimpleName();

  @Override
  public void onReceiveMessage(WebSocketEvent event) {
    super.onReceiveMessage(event);
    try {
      // The reply is parsed once as the generic envelope to check Err and Qid. Only a matching
      // reply is parsed again as the stock payload.
      DzhResp dzh = JsonUtil.fromJson(event.getData(), DzhResp.class);

      if (dzh.Err == 0) {
        if (dzh.Qid.equals(qidHelper.getQid("zhangdie1"))) {

          final DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);

          uiThread(new Runnable() {
            @Override
            public void run() {
              if (stkData != null && stkData.getData() != null && stkData.getData()
                  .getRepDataStkData() != null) {
                // This loop reads response entries 0–4, so it expects at least five entries.
                for (int i = 0; i < 5; i++) { // 前5个

                  mAdapter.getDataList().get(i).setObj(stkData.getData()
                      .getRepDataStkData()
                      .get(i)
                      .getObj());

                  mAdapter.getDataList().get(i).setShiFouTingPai(stkData.getData()
                      .getRepDataStkData()
                      .get(i)
                      .getShiFouTingPai());
                  mAdapter.getDataList().get(i).setZuiXinJia(stkData.getData()
                      .getRepDataStkData()
                      .get(i)
                      .getZuiXinJia());
                  mAdapter.getDataList().get(i).setZhangDie(stkData.getData()
                      .getRepDataStkData()
                      .get(i)
                      .getZhangDie());
                  mAdapter.getDataList()
                      .get(i)
                      .setZhongWenJianCheng(stkData.getData()
                          .getRepDataStkData()
                          .get(i)
                          .getZhongWenJianCheng());
                  mAdapter.getDataList().get(i).setZhangFu(stkData.getData()
                      .getRepDataStkData()
                      .get(i)
                      .getZhangFu());

                  mAdapter.getDataList().get(i).setFenZhongZhangFu5(stkData.getData()
                      .getRepDataStkData()
                      .get(i)
                      .getFenZhongZhangFu5());

                }

                // A single refresh after all five rows are updated, run on the UI thread through
                // uiThread.
                mAdapter.notifyDataSetChanged();

              }
            }
          });
        }
        else if (dzh.Qid.equals(qidHelper.getQid("zhangdie2"))) {

          final DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);

          uiThread(new Runnable() {
            @Override
            public void run() {
              if (stkData != null && stkData.getData() != null && stkData.getData()
                  .getRepDataStkData() != null) {
                // Response entry i − 5 goes into row i. With ten rows this writes rows 5–9 from
                // entries 0–4.
                for (int i = 5; i < mAdapter.getDataList().size(); i++) {
                  mAdapter.getDataList().get(i).setObj(stkData.getData()
                      .getRepDataStkData()
                      .get(i - 5)
                      .getObj());
                  mAdapter.getDataList().get(i).setShiFouTingPai(stkData.getData()
                      .getRepDataStkData()
                      .get(i - 5)
                      .getShiFouTingPai());
                  mAdapter.getDataList().get(i).setZuiXinJia(stkData.getData()
                      .getRepDataStkData()
                      .get(i - 5)
                      .getZuiXinJia());
                  mAdapter.getDataList().get(i).setZhangDie(stkData.getData()
                      .getRepDataStkData()
                      .get(i - 5)
                      .getZhangDie());
                  mAdapter.getDataList()
                      .get(i)
                      .setZhongWenJianCheng(stkData.getData()
                          .getRepDataStkData()
                          .get(i - 5)
                          .getZhongWenJianCheng());
                  mAdapter.getDataList().get(i).setZhangFu(stkData.getData()
                      .getRepDataStkData()
                      .get(i - 5)
                      .getZhangFu());

                  mAdapter.getDataList().get(i).setFenZhongZhangFu5(stkData.getData()
                      .getRepDataStkData()
                      .get(i - 5)
                      .getFenZhongZhangFu5());

                }

                mAdapter.notifyDataSetChanged();
              }
            }
          });
        }
      }
    } catch (Exception e) {
      Trace.e(TAG, "", e);
    }
  }

  /**
   * Caches the four text views once in createView so that showData only sets text.
   */
  public class StockHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {

    TextView tv_name;
    TextView tv_code;
    TextView tv_zuixinjia;
    TextView tv_zhangfu;
    View itemView;

    @Override
    public View createView(LayoutInflater layoutInflater) {
      View convertView = layoutInflater.inflate(R.layout.item_f10_xianshoujiejin_header, null);
      tv_name = (TextView) convertView.findViewById(R.id.tv_name);
      tv_code = (TextView) convertView.findViewById(R.id.CARDImageView);
      tv_zuixinjia = (TextView) convertView.findViewById(R.id.ll_sub);
      tv_zhangfu = (TextView) convertView.findViewById(R.id.tv_code);

      itemView = convertView;
      return convertView;
    }

    @Override
    public void showData(View convertView, int i, DzhStk.StkData.RepDataStkData bean) {
      final DzhStk.StkData.RepDataStkData stock = bean;

      // Rows whose code is null or empty are left untouched, so placeholders draw nothing until a
      // reply fills them.
      if (!TextUtils.isEmpty(stock.getObj())) {
        tv_name.setText(stock.getZhongWenJianCheng());
        StockUtil.setCodeText(tv_code, stock.getObj());
        StockUtil.setZuiXinJiaText(tv_zuixinjia, stock.getZuiXinJia(), stock.getZhangFu(),
            stock.getShiFouTingPai(), "-");
        StockUtil.setFlip(tv_zhangfu, stock.getZhangFu(), stock.getShiFouTingPai());
      }

    }
  }

  /**
   * Sorts by latest price, highest first. A null row, or one with a non-zero ShiFouTingPai, counts
   * as 0. For example, prices 10 and 12: compare(10, 12) returns 1, so 12 comes first. A suspended
   * stock priced 15 still sorts as 0, below both.
   */
  public static class ComparatorPriceDesc implements Comparator<DzhStk.StkData.RepDataStkData> {

    @Override
    public int compare(DzhStk.StkData.RepDataStkData lhs, DzhStk.StkData.RepDataStkData rhs) {
      float f1 = 0;
      if (lhs != null && lhs.getShiFouTingPai() == 0) {
        f1 = lhs.getZuiXinJia();
      }

      float f2 = 0;
      if (rhs != null && rhs.getShiFouTingPai() == 0) {
        f2 = rhs.getZuiXinJia();
      }

      if (f1 < f2) {
        return 1;
      }

      if (f1 > f2) {
        return -1;
      }

      return 0;
    }
  }

  /**
   * Mirror of the descending comparator with the same null and suspension rule: 0 is placed before
   * 10, and 10 before 12.
   */
  public static class ComparatorPriceAsce implements Comparator<DzhStk.StkData.RepDataStkData> {

    @Override
    public int compare(DzhStk.StkData.RepDataStkData lhs, DzhStk.StkData.RepDataStkData rhs) {
      float f1 = 0;
      if (lhs != null && lhs.getShiFouTingPai() == 0) {
        f1 = lhs.getZuiXinJia();
      }

      float f2 = 0;
      if (rhs != null && rhs.getShiFouTingPai() == 0) {
        f2 = rhs.getZuiXinJia();
      }
      if (f1 > f2) {
        return 1;
      }

      if (f1 < f2) {
        return -1;
      }
      return 0;
    }
  }
}
