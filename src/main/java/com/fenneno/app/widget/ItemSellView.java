/*
 * Renders one trade row from a SellBean into an inflated layout showing name, price and volume.
 * The bean-taking constructor inflates the layout and then calls requestView. The one-argument
 * constructor inflates nothing, so getView must run before requestView or the setters. A direction
 * of 0 selects the green colour for the volume, and any other value selects red.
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

public class ItemSellView extends LinearLayout {
	TextView tv_name;
	TextView tv_chengjiaojia;
	TextView tv_chengjiaoliang;

	public ItemSellView(Context context) {
		super(context);
	}

	public ItemSellView(Context context, SellBean sellBean) {
		this(context);
		getView(context, sellBean);

	}

	public void getView(Context context, SellBean sellBean) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_list_sell, this);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_chengjiaojia = (TextView) view.findViewById(R.id.tv_chengjiaojia);
		tv_chengjiaoliang = (TextView) view.findViewById(R.id.tv_chengjiaoliang);
		requestView(sellBean);
	}

	public void requestView(SellBean sellBean) {
		setName(sellBean);
		setChengJiaoJia(sellBean);
		setChengJiaoLiang(sellBean, sellBean.getMaiMaiFangXiang() == 0 ? getResources().getColor(R.color.colorGreen) : getResources().getColor(R.color.colorRed));
	}

	public void setName(SellBean itemData) {
		// Only type 0 rows set the name. A name equal to the fixed literal is drawn larger, at 14
		// sp, with a top and bottom divider background; other names are drawn at 12 sp.
		if (itemData.getType() == 0) {
			if (itemData.getSell().equals("成交")) {
				tv_name.setTextColor(getResources().getColor(R.color.text_2));
				tv_name.setTextSize(14);
				setBackgroundResource(R.drawable.divider_top_bottom);
			} else {
				tv_name.setTextSize(12);
				tv_name.setTextColor(getResources().getColor(R.color.text_2));


			}
			tv_name.setText(itemData.getSell());
		}
	}

	public void setChengJiaoJia(SellBean itemData) {
		// An invalid bean shows a gray dash instead of a price.
		if (itemData.isValid()) {
			StockUtil.setChenJiaoJiaText(tv_chengjiaojia, itemData.getChengJiaoJia(), itemData.getZuoShou());
		} else {
			tv_chengjiaojia.setText("-");
			tv_chengjiaojia.setTextColor(tv_chengjiaojia.getResources().getColor(R.color.textColorGray));
		}
	}

	public void setChengJiaoLiang(SellBean itemData, int color) {
		if (itemData.isValid()) {
			// This method applies the direction colour only to the row whose name equals the
			// literal; for other rows it sets no colour.
			if (itemData.getSell().equals("成交")) {
				tv_chengjiaoliang.setTextColor(color);
				StockUtil.setChengJiaoLiangTextEx(tv_chengjiaoliang, itemData.getChengJiaoLiang());
			} else {
				StockUtil.setChengJiaoLiangTextEx(tv_chengjiaoliang, itemData.getChengJiaoLiang());
			}
		} else {
			tv_chengjiaoliang.setText("-");
			tv_chengjiaoliang.setTextColor(tv_chengjiaoliang.getResources().getColor(R.color.cj_line_color));
		}
	}

}
