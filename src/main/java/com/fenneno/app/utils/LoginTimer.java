/*
 * Counts down a get-code TextView. Each timer tick posts to the handler, which shows the remaining
 * seconds and disables clicks. At zero it cancels this task and restores the text and
 * clickability.
 */
package com.fenneno.app.utils;

import android.os.Handler;
import android.widget.TextView;

import com.fenneno.app.R;

import java.util.TimerTask;

public class LoginTimer extends TimerTask{

	int sleep = 60;
	Handler handler;
	TextView tv;


	public LoginTimer(int sleep, Handler handler, TextView tv) {
		this.sleep = sleep;
		this.handler = handler;
		this.tv = tv;
	}

	@Override
	public void run() {
		handler.post(new Runnable() {
			public void run() {
				if (sleep <= 0) {
					cancel();
					tv.setText(R.string.get_code);
					tv.setClickable(true);
				} else {
					tv.setText(tv.getContext().getString(R.string.get_code_disable, sleep));
					tv.setClickable(false);
					sleep--;
				}
			}
		});
	}
	
}
