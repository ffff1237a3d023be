/*
 * Vertical stack of fifteen ItemTicketView rows sharing the height equally, each built from a
 * SellBean constructed with four zeros. Callers replace or update beans through getDataList and
 * then call requestView, which pushes entry i into child i.
 */
package com.fenneno.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenneno.app.bean.SellBean;

import java.util.ArrayList;
import java.util.List;

public class TicketView extends LinearLayout {

    List<SellBean> dataList = new ArrayList<>();

    /**
     * Creates no rows; only the AttributeSet constructor fills the list and adds the children.
     */
    public TicketView(Context context) {
        super(context);
    }

    public TicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getView(context);
    }

    public List<SellBean> getDataList() {
        return dataList;
    }

    public void getView(Context context) {
        // The list must be filled before the loop, because one row is added per entry and the row
        // constructor renders its bean at once.
        initData();
        for (SellBean data : dataList) {
            addView(new ItemTicketView(context, data), createLayoutParams());
        }
        setOrientation(LinearLayout.VERTICAL);
    }

    public LinearLayout.LayoutParams createLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        return params;
    }


    public void initData() {
        dataList.add(new SellBean(0, 0, 0, 0));
        dataList.add(new SellBean(0, 0, 0, 0));
        dataList.add(new SellBean(0, 0, 0, 0));
        dataList.add(new SellBean(0, 0, 0, 0));
        dataList.add(new SellBean(0, 0, 0, 0));
        dataList.add(new SellBean(0, 0, 0, 0));
        dataList.add(new SellBean(0, 0, 0, 0));
        dataList.add(new SellBean(0, 0, 0, 0));
        dataList.add(new SellBean(0, 0, 0, 0));
        dataList.add(new SellBean(0, 0, 0, 0));
        dataList.add(new SellBean(0, 0, 0, 0));
        dataList.add(new SellBean(0, 0, 0, 0));
        dataList.add(new SellBean(0, 0, 0, 0));
        dataList.add(new SellBean(0, 0, 0, 0));
        dataList.add(new SellBean(0, 0, 0, 0));
    }

    public void requestView() {
        ItemTicketView view = null;
        // Relies on the list holding at least as many entries as there are children, in the same
        // order; with fewer entries, dataList.get throws.
        for (int i = 0; i < getChildCount(); i++) {
            view = (ItemTicketView) getChildAt(i);
            view.requestView(dataList.get(i));
        }
    }
}
