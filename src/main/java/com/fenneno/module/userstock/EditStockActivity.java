/*
 * Lets the user reorder, pin and delete saved stocks, then saves the final order when they leave.
 * A Stock list passed in the launching Intent becomes one StockItem per row in a FlexibleAdapter.
 * Each StockItem keeps its own pinned and checked flags. Row clicks, the select-all box, drags and
 * pin taps change those flags or the row order, and the delete label is kept in step with the
 * number of checked rows. doDelete sends the checked stocks to StockApi, and onBackPressed writes
 * pin state and position back into each Stock before uploading the ordered codes.
 */
package com.fenneno.module.userstock;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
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
import com.fenneno.app.activity.AbsActivity;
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

import service.dzh.model.StkDataResp;
import service.dzh.model.Stock;

public class EditStockActivity extends AbsActivity implements
        FlexibleAdapter.OnItemMoveListener, FlexibleAdapter.OnItemClickListener {
    /**
     * Backing list handed to mAdapter below, so the adapter's add, move and remove calls act on
     * this same list.
     */
    final List<StockItem> userStocks = new ArrayList<>();
    /**
     * Quote data keyed by a stock's getObj() value; bindViewHolder copies a matching entry into
     * the Stock before drawing its row.
     */
    final Map<String, StkDataResp.StkData.RepDataStkData> eventMap = new HashMap<>();
    FlexibleAdapter<StockItem> mAdapter = new FlexibleAdapter<>(userStocks);
    TextView tvDel;
    RecyclerView recyclerView;
    ProgressLayout progressLayout;

    /**
     * Only tmpList travels in the Intent, under "ext.list", which onCreate reads back.
     */
    public static void start(Context context, ArrayList<Stock> tmpList, HashMap<String, StkDataResp.StkData.RepDataStkData> eventMap) {
        Intent intent = new Intent();
        intent.setClass(context, EditStockActivity.class);
        intent.putExtra("ext.list", tmpList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the extra into a fresh list before any rows are built from it.
        ArrayList<Stock> stocks = new ArrayList<>();
        ArrayList<Stock> tmpList = (ArrayList<Stock>) getIntent().getSerializableExtra("ext.list");
        stocks.addAll(tmpList);
        setContentView(R.layout.activity_edit_stock);
        setTitle("自选股编辑");
        TextView tvLeft = findViewById(R.id.tv_left);
        tvLeft.setText("完成");
        tvLeft.setOnClickListener(view -> {
            onBackPressed();
        });
        tvDel = findViewById(R.id.tv_del);
        recyclerView = findViewById(R.id.recycler);
        progressLayout = findViewById(R.id.progressLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // Registers this activity as the move and click listener, so drags reach onItemMove and
        // row taps reach onItemClick.
        mAdapter.initializeListeners(this);
        // Dragging starts only from the handle view each StockHolder sets, not from a long press.
        mAdapter.setHandleDragEnabled(true);
        mAdapter.setLongPressDragEnabled(false);
        mAdapter.setMode(FlexibleAdapter.MODE_MULTI);
        // Inserting at index i keeps rows in the order the caller passed.
        for (int i = 0; i < stocks.size(); i++) {
            Stock stock = stocks.get(i);
            mAdapter.addItem(i, new StockItem(stock));
        }
        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDelete();
            }
        });
        CheckBox checkBox = findViewById(R.id.cb_all);
        // Setting or clearing the select-all box overwrites every row's checked flag. The label
        // then shows either the full row count or 0.
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            boolean checked = checkBox.isChecked();
            final int count = mAdapter.getItemCount();
            for (int pos = 0; pos < count; pos++) {
                StockItem item = mAdapter.getItem(pos);
                item.setChecked(checked);
                mAdapter.notifyItemChanged(pos);

            }
            tvDel.setText(String.format("删除(%d)", checked ? count : 0));
        });
    }

    /**
     * Builds a map from each checked row's position to its Stock. The values go to the server, and
     * the keys say which rows to remove once it reports success.
     */
    private void doDelete() {

        Map<Integer, Stock> stockMap = new HashMap<>();
        final int count = mAdapter.getItemCount();
        for (int pos = 0; pos < count; pos++) {
            StockItem item = mAdapter.getItem(pos);
            if (item.isChecked()) {
                Trace.i("isCheck", String.format("pos:%s,item:%s", pos, item.isChecked()));
                stockMap.put(pos, item.getModel());
            }
        }
        // If the server rejects the request, nothing changes locally and no message is shown; only
        // a thrown error shows the failure toast.
        StockApi.defaultService(getAppContext()).userStockDel(stockMap.values())
                .subscribe(payload -> {
                    if (payload.isOk()) {

                        // remove from the highest position down so earlier indexes stay valid
                        Set<Integer> set = stockMap.keySet();
                        ArrayList<Integer> indexes = new ArrayList<>(set);
                        Collections.sort(indexes);
                        Collections.reverse(indexes);
                        for (Integer idx : indexes) {
                            mAdapter.removeItem(idx);
                        }
                        // Every checked row has just been removed, so the selected count is back
                        // to zero.
                        tvDel.setText(String.format("删除(%d)", 0));
                        showToast("删除成功");
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    showToast("删除失败");
                });
    }

    /**
     * Copies each row's pin state and adapter position into its Stock, then uploads the stock
     * codes in on-screen order. The activity closes whenever a response arrives, even a rejected
     * one after its toast. A thrown error only shows the toast, so the screen stays open.
     */
    @Override
    public void onBackPressed() {
        List<String> stocks = new ArrayList<>();
        final int count = mAdapter.getItemCount();
        for (int pos = 0; pos < count; pos++) {
            StockItem item = mAdapter.getItem(pos);
            Stock stock = item.getModel();
            stock.stick = item.stick;
            stock.index = pos;
            stocks.add(pos, item.getModel().getObj());
        }
        StockApi.defaultService(getAppContext()).userStocks(stocks)
                .doOnError(ApiErrorHandler.DEFAULT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(payload -> {
                    if (!payload.isOk()) {
                        showToast("保存失败");
                    }
                    finish();
                }, throwable -> {
                    throwable.printStackTrace();
                    showToast("保存失败");
                });
    }

    /**
     * After a drop, the moved row takes its pin state from its new neighbours. It is unpinned if
     * the row above is unpinned, and pinned if the row below is pinned. Example: from [P,P,U,U],
     * dragging the row at 3 to 1 gives [P,moved,P,U]. The row above is pinned, so the first check
     * does nothing. The row below is pinned, so the moved row becomes pinned.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        int count = mAdapter.getItemCount();
        int next = toPosition + 1;
        int pre = toPosition - 1;
        // At the top, "above" is clamped to the moved row itself, so an unpinned row dropped at 0
        // stays unpinned.
        if (pre < 0) {
            pre = 0;
        }
        // At the bottom, "below" is clamped to the moved row itself, so the pin check only
        // re-applies its own state.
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

    /**
     * Walks down from the top and returns the index of the last row in the leading run of pinned
     * rows. It returns -1 when the first row is unpinned or the list is empty. Rows after the
     * first unpinned one are never examined.
     */
    public int getLastStickPosition() {
        int pos = -1;
        final int count = mAdapter.getItemCount();
        for (int index = 0; index < count; index++) {
            StockItem item = mAdapter.getItem(index);
            if (item.isStick()) {
                pos = index;
            } else {
                return pos;
            }
        }
        return pos;
    }

    @Override
    public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    }

    class StockHolder extends FlexibleViewHolder {

        ImageView checkbox;
        TextView tvName;
        TextView code;
        ImageView ivAlert;
        ImageView ivStick;
        ImageView ivMove;

        public StockHolder(View convertView, FlexibleAdapter adapter) {
            super(convertView, adapter);
            checkbox = convertView.findViewById(cards.R.id.checkbox);
            tvName = convertView.findViewById(R.id.tv_name);
            code = convertView.findViewById(R.id.code);
            ivAlert = convertView.findViewById(R.id.iv_alert);
            ivStick = convertView.findViewById(R.id.iv_stick);
            ivMove = convertView.findViewById(R.id.iv_move);
            if (adapter.isHandleDragEnabled()) {
                setDragHandleView(ivMove);
            }
            itemView.setOnClickListener(this);
            ivStick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stuck items move to the top; unstuck ones move to the end of the stuck block
                    int lastPos = getLastStickPosition();
                    int pos = getAdapterPosition();
                    StockItem stockItem = (StockItem) mAdapter.getItem(pos);
                    boolean stick = stockItem.toggleStick();
                    ivStick.setImageResource(stick ?
                            R.drawable.om_ic_up_1 :
                            R.drawable.om_ic_up_0);

                    if (stick) {
                        mAdapter.moveItem(pos, 0);
                    } else {
                        mAdapter.moveItem(pos, lastPos);
                    }
                    // Rebinds every row so each pin icon and checkbox matches its row after the
                    // move.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The superclass passes the tap on to the adapter's click listener, which is
            // onItemClick here. That is where the checked flag actually changes.
            super.onClick(v);
            if (v == itemView) {
            }
        }
    }

    /**
     * Row model wrapping one Stock. Its pinned flag starts from Stock.stick and is written back to
     * the Stock only in onBackPressed. Its checked flag exists only on screen.
     */
    class StockItem extends AbstractFlexibleItem<StockHolder> implements IHolder<Stock> {

        Stock stock;

        public StockItem(Stock stock) {
            this.stock = stock;
            // Field initializers run before this constructor body, so the false defaults declared
            // below do not overwrite this value.
            stick = stock.stick;
            this.setDraggable(true);
        }

        private boolean stick = false;
        private boolean checked = false;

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
        public Stock getModel() {
            return stock;
        }


        @Override
        public boolean equals(Object o) {
            return false;
        }

        @Override
        public StockHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
            return new StockHolder(inflater.inflate(
                    R.layout.om_item_user_stock_edit, parent, false), adapter);
        }

        /**
         * Any matching eventMap entry updates the wrapped Stock's name, price, change and
         * suspension fields before the row is drawn. The Stock therefore keeps the latest quote
         * after the row scrolls away.
         */
        @TargetApi(16)
        @Override
        public void bindViewHolder(FlexibleAdapter adapter, StockHolder holder, int position, List payloads) {
            StkDataResp.StkData.RepDataStkData item = eventMap.get(stock.getObj());
            if (null != item) {
                stock.setName(item.getZhongWenJianCheng());
                stock.setZuiXinJia(item.getZuiXinJia());
                stock.setZhangFu(item.getZhangFu());
                stock.setShiFouTingPai(item.getShiFouTingPai());
            }
            holder.checkbox.setImageResource(isChecked() ? R.drawable.ic_checkbox_red_1 : R.drawable.ic_checkbox_red_0);
            holder.tvName.setText(stock.getName());
            holder.ivStick.setImageResource(stick ? R.drawable.om_ic_up_1 : R.drawable.om_ic_up_0);
            StockUtil.setCodeText(holder.code, stock.getObj());
        }
    }


    /**
     * Toggles the tapped row, then recounts checked rows across the whole list rather than
     * adjusting a running total. This keeps the label right after select-all or deletions.
     * Returning true tells the adapter the click was handled.
     */
    @Override
    public boolean onItemClick(int position) {
        StockItem stockItem = mAdapter.getItem(position);
        stockItem.toggleCheck();
        mAdapter.notifyItemChanged(position);
        Trace.i("isCheck", String.format("pos:%s,item:%s", position, stockItem.isChecked()));
        final int count = mAdapter.getItemCount();
        int selected = 0;
        for (int i = 0; i < count; i++) {
            StockItem item = mAdapter.getItem(i);
            if (item.isChecked()) {
                selected++;
                Trace.i("isCheck", String.format("pos:%s,item:%s", i, item.isChecked()));
            }
        }
        tvDel.setText(String.format("删除(%d)", selected));
        return true;
    }
}
