/*
 * Abstract FrameLayout base that asks its subclass for a VideoStateListener in every constructor
 * and keeps it for callers of getVideoStateListener. The hook runs during super construction,
 * before subclass fields are initialized, so the returned listener should touch views only inside
 * its callbacks.
 */
package com.solvator.video.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class PAKHVideoView extends FrameLayout {

	private VideoStateListener listener = null;

	public PAKHVideoView(Context context) {
		super(context);
		VideoStateListener listener = setVideoStateListener();
		// A null return leaves the field null, and getVideoStateListener then returns null.
		if (listener != null) {
			this.listener = listener;
		}
	}

	public PAKHVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		VideoStateListener listener = setVideoStateListener();
		if (listener != null) {
			this.listener = listener;
		}
	}

	public PAKHVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		VideoStateListener listener = setVideoStateListener();
		if (listener != null) {
			this.listener = listener;
		}
	}

    public interface VideoStateListener {
        void onCreate();

        /**
         * 进入排队时执行
         */
        void onQueueStart();

        void onVideoStart();
    }

    public VideoStateListener getVideoStateListener() {
        return listener;
    }

    public abstract VideoStateListener setVideoStateListener();
}
