/*
 * Draws one signed value as a vertical bar: a positive value shows the red bar and its label, a
 * negative value shows the green bar and its label, and zero shows neither. The bar's height is
 * the value's share of max, scaled to the height of the matching container. So setMax or setRange
 * must run before setValue, and the containers must already be laid out.
 */
package com.fenneno.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneno.app.R;

public class BarView extends LinearLayout {
	private FrameLayout fl_red;
	private View red;
	private TextView tv_green;
	private View line;
	private FrameLayout fl_green;
	private View green;
	private TextView tv_red;
	private TextView label;

	public BarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public BarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BarView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Inflates the layout into this view itself, so each findViewById below searches the inflated
	 * children; all three constructors call it.
	 */
	private void initView() {
		inflate(getContext(), R.layout.item_bar_zijin, this);
		fl_red = (FrameLayout) findViewById(R.id.fl_red);
		red = findViewById(R.id.red);
		tv_green = (TextView) findViewById(R.id.tv_green);
		line = findViewById(R.id.line);
		fl_green = (FrameLayout) findViewById(R.id.fl_green);
		green = findViewById(R.id.green);
		tv_red = (TextView) findViewById(R.id.tv_red);
		label = (TextView) findViewById(R.id.label);
	}

	int precision = 0;
	long max;
	long min;

	public void setMax(long max, int precision) {
		this.max = max;
	}

	public void setRange(int min, int max, int precision) {
		this.min = min;
		this.max = max;
	}

	public void setLabel(String label, int color) {
		setLabel(label);
		this.label.setTextColor(color);
	}

	public void setLabel(String label) {
		this.label.setText(label);
	}

	/**
	 * Hides all four parts first, so each call replaces whatever the previous value showed.
	 */
	public void setValue(long value) {
		red.setVisibility(View.INVISIBLE);
		green.setVisibility(View.INVISIBLE);
		tv_red.setVisibility(View.INVISIBLE);
		tv_green.setVisibility(View.INVISIBLE);
		if (value > 0) {
			red.setVisibility(View.VISIBLE);
			tv_red.setVisibility(View.VISIBLE);
			tv_red.setText("" + value);
			ViewGroup.LayoutParams lp = red.getLayoutParams();
			// Multiplies before dividing, in long arithmetic: container height 200, value 50 and
			// max 100 give 200*50/100 = 100 pixels.
			lp.height = (int) (fl_red.getHeight() * value / max);
			red.setLayoutParams(lp);
		}

		if (value < 0) {
			green.setVisibility(View.VISIBLE);
			tv_green.setVisibility(View.VISIBLE);
			tv_green.setText("" + value);
			ViewGroup.LayoutParams lp = green.getLayoutParams();
			// Value -30 with height 200 and max 100 gives -6000/100 = -60, made positive to 60
			// pixels.
			lp.height = (int) Math.abs(fl_green.getHeight() * value / max);
			green.setLayoutParams(lp);
		}

	}
}
