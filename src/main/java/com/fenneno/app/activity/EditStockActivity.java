/*
 * Lets the user edit a list of watched stocks passed in through start. Rows can be multi-selected
 * and deleted on the server, dragged by a handle to reorder, and pinned to the top. mAdapter wraps
 * the shared userStocks list, and every action reads and writes items through it by position. Each
 * StockItem keeps its own checked and pinned flags. Those flags and the final order reach the
 * Stock models only in onBackPressed, which sends the ordered getObj values to StockApi and closes
 * the screen once a success reply arrives.
 */
package com.fenneno.app.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.frame.util.Trace;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.StockUtil;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.model.DzhStk;
import service.dzh.model.Stock;

public class EditStockActivity extends AbsActivity implements FlexibleAdapter.OnItemMoveListener,
        FlexibleAdapter.OnItemClickListener {
    FlexibleAdapter<StockItem> mAdapter;
    final List<StockItem> userStocks = new ArrayList();
    RecyclerView recyclerView;
    ProgressLayout progressLayout;
    TextView tvDel;

    public EditStockActivity() {
        super();
        // The adapter is built in the constructor over userStocks, so it exists before onCreate
        // adds any items.
        mAdapter = new FlexibleAdapter(userStocks);
    }

    /**
     * Keyed by a stock's getObj value. bindViewHolder uses an entry, when one is present, to
     * refresh the stock's name, price and change.
     */
    final Map<String, DzhStk.StkData.RepDataStkData> eventMap = new HashMap<>();

    public static void start(Context context, ArrayList<Stock> tmpList, HashMap<String, DzhStk.StkData.RepDataStkData> eventMap) {
        Intent intent = new Intent();
        intent.setClass(context, EditStockActivity.class);

        // Only the list is put on the Intent, under "ext.list", the key onCreate reads.
        intent.putExtra("ext.list", tmpList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<Stock> stocks = new ArrayList<>();
        // Requires the "ext.list" extra as set by start; the rows are added from this copy in the
        // same order.
        ArrayList<Stock> tmpList = (ArrayList) getIntent().getSerializableExtra("ext.list");
        stocks.addAll(tmpList);
        setContentView(R.layout.activity_edit_stock);
        setTitle("自选股编辑");
        final TextView tvLeft = (TextView) findViewById(R.id.toolbar_title2);
        tvLeft.setText("完成");

        // "Done" routes through onBackPressed, so it saves the order just like the back key.
        tvLeft.setOnClickListener(v -> onBackPressed());
        tvDel = (TextView) findViewById(R.id.tv_del);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        mAdapter.initializeListeners(this);
        // Rows move only by their drag handle, not by long press; MODE_MULTI allows several rows
        // to be selected at once.
        mAdapter.setHandleDragEnabled(true);
        mAdapter.setLongPressDragEnabled(false);
        mAdapter.setMode(FlexibleAdapter.MODE_MULTI);

        for (int i = 0; i < stocks.size(); i++) {
            Stock stock = stocks.get(i);
            mAdapter.addItem(i,new StockItem(stock));
        }

        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doDelete();
            }
        });
        final CheckBox checkBox = (CheckBox) findViewById(R.id.cb_all);
        // Select-all copies the box's state into every item and redraws each row. With 5 rows
        // checked the label reads "删除(5)"; unchecked, it reads "删除(0)".
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            boolean isChecked = checkBox.isChecked();
            int count = mAdapter.getItemCount();
            for (int i = 0; i < count; i++) {
                StockItem item = mAdapter.getItem(i);
                item.setChecked(isChecked);
                mAdapter.notifyItemChanged(i);
            }
            tvDel.setText(String.format("删除(%d)", (isChecked == false ? 0 : count)));
        });
    }


    /**
     * Maps each checked position to its Stock and sends the stocks to userStockDel. Only on an ok
     * reply are the rows removed, highest position first. For example, with positions 1 and 3
     * checked, 3 is removed before 1, so 1 still points at the right row.
     */
    private void doDelete() {
        Map<Integer, Stock> stockMap = new HashMap<>();
        final int count = mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            StockItem item = mAdapter.getItem(i);
            if (item.isChecked()) {
                Trace.i("isCheck", String.format("pos:%s,item:%s", i, item.isChecked()));
                stockMap.put(i, item.getModel());
            }
        }
        // With nothing checked, the request still goes out with an empty collection.
        StockApi.defaultService(getAppContext()).userStockDel(stockMap.values()).subscribe(

                payload -> {
                    if (payload.isOk()) {
                        Set<Integer> set = stockMap.keySet();
                        ArrayList<Integer> indexes = new ArrayList<>(set);
                        Collections.sort(indexes);
                        // 这里对pos倒序的目的是为了方便删除
                        Collections.reverse(indexes);
                        // 如果不按照倒序删除.后面的pos 顺序变化,需要重新做兼容.没必要
                        for (Integer idx : indexes) {
                            mAdapter.removeItem(idx);
                        }
                        showToast("删除成功");
                    }
                },
                throwable -> {
                    throwable.printStackTrace();
                    showToast("删除失败");
                }
        );
    }

    @Override
    public void onBackPressed() {
        /**
         * 这个地方是将所有的自选股顺序都重置一次
         */

        List<String> stocks = new ArrayList<>();
        // Writes each row's pin flag and current position into its Stock model. This is the only
        // place the pinned toggles and drag order reach the models.
        int count = mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            StockItem item = mAdapter.getItem(i);
            Stock stock = item.getModel();
            stock.stick = item.stick;
            stock.index = i;
            stocks.add(i, item.getModel().getObj());
        }
        // super.onBackPressed is not called: the screen closes only through finish after a success
        // reply. An error shows a toast and leaves the screen open.
        StockApi.defaultService(getAppContext()).userStocks(stocks)
                .doOnError(ApiErrorHandler.DEFAULT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        payload -> {

                            if (payload.isOk()) {
                            } else {
                                showToast("保存失败");
                            }
                            finish();


                        },
                        throwable -> {
                            throwable.printStackTrace();
                            showToast("保存失败");
                        }
                );
    }


    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        // After a drop, the moved item takes its pinned state from its neighbours. It is unpinned
        // if the item above is unpinned and pinned if the item below is pinned. At the ends the
        // neighbour index is clamped to the item itself. For example, in 3 rows dropped at 2, next
        // becomes 2, so the second check reads the item's own flag.
        final int count = mAdapter.getItemCount();
        int next = toPosition + 1;
        int pre = toPosition - 1;

        if (pre < 0) {
            pre = 0;
        }
        if (next >= count) {
            next = toPosition;
        }
        StockItem preItem = mAdapter.getItem(pre);
        if (!preItem.isStick()) {
            StockItem item = mAdapter.getItem(toPosition);
            item.setStick(false);
            mAdapter.notifyItemChanged(toPosition);
        }
        StockItem nextItem = mAdapter.getItem(next);

        if (nextItem.isStick()) {
            StockItem item = mAdapter.getItem(toPosition);
            item.setStick(true);
            mAdapter.notifyItemChanged(toPosition);
        }

    }

    @Override
    public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

    }

    /**
     * Toggles the tapped row's check, then recounts every checked row to set the delete label. For
     * example, 2 checked rows give "删除(2)". Returning true tells the adapter the click was
     * handled.
     */
    @Override
    public boolean onItemClick(int position) {
        StockItem stockItem = mAdapter.getItem(position);

        stockItem.toggleCheck();

        mAdapter.notifyItemChanged(position);
        Trace.i("isCheck", String.format("pos:%s,item:%s", position, stockItem.isChecked()));

        int count = mAdapter.getItemCount();
        int c = 0;
        for (int i = 0; i < count; i++) {
            StockItem item = mAdapter.getItem(i);
            if (item.isChecked()) {
                c++;
                Trace.i("isCheck", String.format("pos:%s,item:%s", i, item.isChecked()));

            }
        }
        tvDel.setText(String.format("删除(%d)", c));
        return true;
    }


    /**
     * Fields are bound to ids whose names differ from them: the pin toggle is the view with id
     * iv_alert, and the drag handle is iv_stick.
     */
    class StockHolder extends FlexibleViewHolder {
        ImageView checkbox;
        TextView tvName;
        TextView code;
        ImageView ivAlert;
        ImageView ivStick;
        ImageView ivMove;

        public StockHolder(View convertView, FlexibleAdapter adapter) {
            super(convertView, adapter);
            checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            code = (TextView) convertView.findViewById(R.id.btn_right);
            ivAlert = (ImageView) convertView.findViewById(R.id.tv_join);
            ivStick = (ImageView) convertView.findViewById(R.id.iv_alert);
            ivMove = (ImageView) convertView.findViewById(R.id.iv_stick);
            // The drag handle is attached only when handle dragging is on, which onCreate enables.
            if (adapter.isHandleDragEnabled()) {
                setDragHandleView(ivMove);
            }

            itemView.setOnClickListener(this);
            ivStick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // lastPos is taken before toggling: it is the index of the last row in the
                    // leading pinned run. Pinning moves the row to 0. Unpinning moves it to
                    // lastPos, just after the pinned ones. For example, with rows 0–2 pinned,
                    // unpinning row 0 moves it to 2.
                    int lastPos = getLastStickPosition();
                    int pos = getAdapterPosition();
                    StockItem stockItem = (StockItem) mAdapter.getItem(pos);
                    boolean stick = stockItem.toggleStick();
                    ivStick.setImageResource(stick ? R.drawable.om_ic_up_0 : R.drawable.om_ic_sort_desc);
                    if (stick) {
                        mAdapter.moveItem(pos, 0);
                    } else {
                        mAdapter.moveItem(pos, lastPos);
                    }
                    // A full rebind refreshes every row's pin icon and check state after the move.
                    mAdapter.notifyDataSetChanged();
                }
            });

        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            if (view == itemView) {

            }
        }
    }

    /**
     * Wraps a Stock with screen-local checked and pinned flags. The pinned flag starts from the
     * model and is copied back only in onBackPressed.
     */
    class StockItem extends AbstractFlexibleItem<StockHolder> implements IHolder<Stock> {

        Stock stock;
        private boolean stick = false;

        private boolean checked = false;

        public StockItem(Stock stock) {
            super();
            this.stock = stock;
            this.stick = stock.stick;
            this.setDraggable(true);
        }

        public boolean isStick() {
            return stick;
        }

        public void setStick(boolean stick) {
            this.stick = stick;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean toggleCheck() {
            checked = !checked;
            return checked;
        }

        public boolean toggleStick() {
            stick = !stick;
            return stick;
        }

        @Override
        public boolean equals(Object o) {
            return false;
        }


        @Override
        public StockHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater,
                                            ViewGroup parent) {
            return new StockHolder(inflater.inflate(R.layout.om_item_quote_template, parent, false), adapter);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void bindViewHolder(FlexibleAdapter adapter, StockHolder holder, int position, List payloads) {
            // Overwrites the Stock model's name, price, change and suspension fields from eventMap
            // before drawing, so later reads see the refreshed values.
            DzhStk.StkData.RepDataStkData item = eventMap.get(stock.getObj());
            if (item != null) {
                stock.setName(item.getZhongWenJianCheng());
                stock.setZuiXinJia(item.getZuiXinJia());
                stock.setZhangFu(item.getZhangFu());
                stock.setShiFouTingPai(item.getShiFouTingPai());
            }
            holder.checkbox.setImageResource(isChecked() ? R.drawable.ic_fee_check : R.drawable.ic_checkbox_red_1);
            holder.tvName.setText(stock.getName());
            holder.ivStick.setImageResource(stick ? R.drawable.om_ic_up_0 : R.drawable.om_ic_sort_desc);
            StockUtil.setCodeText(holder.code, stock.getObj());
        }


        @Override
        public Stock getModel() {
            return stock;
        }
    }

    /**
     * Scans from the top and stops at the first unpinned row, returning the index of the last
     * pinned row before it. It returns -1 when the list is empty or row 0 is unpinned. For
     * example, pinned, pinned, unpinned, pinned gives 1.
     */
    public int getLastStickPosition() {
        int pos = -1;
        int count = mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            StockItem item = mAdapter.getItem(i);
            if (!item.isStick()) {
                break;
            }
            pos = i;
        }
        return pos;
    }
}
