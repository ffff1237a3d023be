/*
 * Renders one row of three text cells from a SellBean and can be refilled in place when new data
 * arrives. The data constructor inflates the row layout into this view, caches the three cells,
 * then fills them through requestView. Each setter formats its cell through a StockUtil helper
 * when the bean is valid, and prints "-" otherwise.
 */
package com.fenneno.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneno.app.R;
import com.fenneno.app.bean.SellBean;
import com.fenneno.app.utils.StockUtil;

public class ItemTicketView extends LinearLayout {

    TextView tv_name;

    TextView tv_chengjiaojia;

    TextView tv_chengjiaoliang;

    /**
     * Leaves the cell fields null, so getView must run before any requestView or setter call.
     */
    public ItemTicketView(Context context) {
        super(context);
    }

    public ItemTicketView(Context context, SellBean data) {
        this(context);
        getView(context, data);
    }


    public void getView(Context context, SellBean data) {
        // With this as the root, the layout is attached to this view, so the returned view is this
        // and the lookups search the new children.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_ticket, this);
        tv_name = (TextView) view.findViewById(R.id.tv_name);

        tv_chengjiaojia = (TextView) view.findViewById(R.id.tv_chengjiaojia);

        tv_chengjiaoliang = (TextView) view.findViewById(R.id.tv_chengjiaoliang);

        requestView(data);
    }

    public void requestView(SellBean data) {
        setName(data);
        setChengJiaoJia(data);
        // The volume colour comes from the trade direction: 0 gives green and any other value
        // gives red.
        setChengJiaoLiang(data, data.getMaiMaiFangXiang() == 0 ? getResources().getColor(R.color.colorGreen) : getResources().getColor(R.color.colorRed));
    }

    public void setName(SellBean data) {
        if (data.isValid()) {
            StockUtil.setShortTime(tv_name, data.getShiJian());
        } else {
            tv_name.setText("-");
        }
    }

    public void setChengJiaoJia(SellBean data) {
        if (data.isValid()) {
            StockUtil.setChenJiaoJiaText(tv_chengjiaojia, data.getChengJiaoJia(), data.getZuoShou());
        } else {
            tv_chengjiaojia.setText("-");
            // An invalid price is shown in gray, so a reused row does not keep the colour set for
            // an earlier valid price.
            tv_chengjiaojia.setTextColor(tv_chengjiaojia.getResources().getColor(R.color.textColorGray));
        }
    }

    public void setChengJiaoLiang(SellBean data, int color) {
        if (data.isValid()) {
            tv_chengjiaoliang.setTextColor(color);
            StockUtil.setChengJiaoLiangTextEx(tv_chengjiaoliang, data.getChengJiaoLiang());
        } else {
            tv_chengjiaoliang.setText("-");
            tv_chengjiaoliang.setTextColor(tv_chengjiaoliang.getResources().getColor(R.color.cj_line_color));
        }
    }
}
