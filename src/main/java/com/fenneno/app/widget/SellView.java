/*
 * Vertical stack of eleven ItemSellView rows, labelled "卖5" to "卖1", then "成交", then "买1" to "买5",
 * all sharing the height equally. Callers change the beans through getDataList and then call
 * requestView to redraw the rows in place.
 */
package com.fenneno.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenneno.app.bean.SellBean;

import java.util.ArrayList;
import java.util.List;

public class SellView extends LinearLayout {

    List<SellBean> dataList = new ArrayList<>();

    /**
     * Builds no rows; only the AttributeSet constructor fills the list and adds the children.
     */
    public SellView(Context context) {
        super(context);
    }

    public SellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getView(context);
    }

    public List<SellBean> getDataList() {
        return dataList;
    }

    public void getView(Context context) {
        initData();
        for (SellBean data : dataList) {
            addView(new ItemSellView(context, data), createLayoutParams());
        }
        setOrientation(LinearLayout.VERTICAL);
    }

    public LinearLayout.LayoutParams createLayoutParams() {
        // A MATCH_PARENT height with weight 1 splits the height evenly, so each of the eleven rows
        // gets one eleventh.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        return params;
    }


    public void initData() {
        dataList.add(new SellBean("卖5", 0, 0, 0));
        dataList.add(new SellBean("卖4", 0, 0, 0));
        dataList.add(new SellBean("卖3", 0, 0, 0));
        dataList.add(new SellBean("卖2", 0, 0, 0));
        dataList.add(new SellBean("卖1", 0, 0, 0));
        dataList.add(new SellBean("成交", 0, 0, 0));
        dataList.add(new SellBean("买1", 0, 0, 0));
        dataList.add(new SellBean("买2", 0, 0, 0));
        dataList.add(new SellBean("买3", 0, 0, 0));
        dataList.add(new SellBean("买4", 0, 0, 0));
        dataList.add(new SellBean("买5", 0, 0, 0));
    }

    public void requestView() {
        ItemSellView view = null;
        // Child i is redrawn from dataList entry i, so the list must hold at least as many entries
        // as there are children, in the same order.
        for (int i = 0; i < getChildCount(); i++) {
            view = (ItemSellView) getChildAt(i);
            view.requestView(dataList.get(i));
        }
    }
}
