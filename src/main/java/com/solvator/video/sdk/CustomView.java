/*
 * Drives a loading overlay from the video state callbacks. On creation it starts the loaded
 * rotation animation on the loading image, hides the tip text, and shows the dialog container 200
 * ms later. When queueing starts it shows the queue text, and when video starts it hides the
 * dialog. The base class constructor builds the listener, so views are looked up only when each
 * callback fires.
 */
package com.solvator.video.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovo.sdk.R;

public class CustomView extends PAKHVideoView {

	public CustomView(Context context) {
		super(context);
	}

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public VideoStateListener setVideoStateListener() {

		return new VideoStateListener() {
			@Override
			public void onCreate() {
				ImageView myImageView = (ImageView) findViewById
						(R.id.trade_paaccount_loading_view);
				Animation myAnim = AnimationUtils.loadAnimation(getContext(),
						R.anim.rotate);
				// Replaces the animation's own easing so the image turns at a constant speed.
				LinearInterpolator lin = new LinearInterpolator();
				myAnim.setInterpolator(lin);
				myImageView.startAnimation(myAnim);

				TextView tipTV = (TextView) findViewById(R.id.trade_paaccount_tip_title);
				tipTV.setVisibility(View.INVISIBLE);

				// 延迟 200ms 后显示加载框
				postDelayed(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.trade_paaccount_dialog).setVisibility(View.VISIBLE);
					}
				}, 200);
			}

			@Override
			public void onQueueStart() {
				TextView tv = (TextView) findViewById(R.id.trade_paaccount_tip_title);
				tv.setText("排队中");
				tv.setVisibility(VISIBLE);
			}

			@Override
			public void onVideoStart() {
				findViewById(R.id.trade_paaccount_dialog).setVisibility(View.GONE);
			}
		};
	}
}
