/*
 * Shows text through one shared platform toast, built on first use from the application context
 * with a custom TextView layout near the bottom. Later calls reuse it, so a new message replaces
 * the text of the one showing.
 */
package com.fenneno.app.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenneno.app.R;

public class Toast {
	
	/**
	 * Holds the application Context for the life of the process.
	 */
	static android.widget.Toast toast = null;
	
	public static android.widget.Toast show(Context ctx, CharSequence text) {
		if (toast == null) {
			toast = new android.widget.Toast(ctx.getApplicationContext());
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 80);
			toast.setDuration(android.widget.Toast.LENGTH_SHORT);
			TextView view = (TextView) View.inflate(ctx.getApplicationContext(), R.layout.view_toast,
					null);
			toast.setView(view);
		}
		TextView textView = (TextView) toast.getView();
		// Concatenation turns a null text into the string "null".
		textView.setText(text + "");
		toast.show();
		
		return toast;
	}
}
