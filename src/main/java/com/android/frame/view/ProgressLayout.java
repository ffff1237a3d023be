package com.android.frame.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps its XML children (the content) and shows one of three states: the content, a centred
 * progress spinner, or a centred error text. It starts showing the content. The children are moved
 * into one content frame, so their own visibility is kept across state changes.
 */
public class ProgressLayout extends FrameLayout {

    /**
     * Flag for showErrorText: the search-found-nothing message, shown with a search icon.
     */
    private static final int FLAG_SEARCH = 1;

    private static final String DEFAULT_ERROR = "获取失败！";

    private final FrameLayout contentView;
    private final ProgressBar progressView;
    private final TextView errorView;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentView = new FrameLayout(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressView = new ProgressBar(context);
        progressView.setVisibility(GONE);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        errorView = new TextView(context);
        errorView.setGravity(Gravity.CENTER);
        errorView.setTextColor(Color.GRAY);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML children were added after the three state views; move them into the content
        // frame, in order, with their layout params.
        while (getChildCount() > 3) {
            View child = getChildAt(3);
            removeViewAt(3);
            contentView.addView(child, child.getLayoutParams());
        }
    }

    public void showProgress() {
        contentView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
    }

    public void showContent() {
        progressView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
    }

    public void showErrorText() {
        showErrorText(DEFAULT_ERROR);
    }

    public void showErrorText(String text) {
        showErrorText(text, 0);
    }

    /**
     * flag 1 (FLAG_SEARCH) puts a search icon above the text; any other value shows the text alone.
     */
    public void showErrorText(String text, int flag) {
        contentView.setVisibility(GONE);
        progressView.setVisibility(GONE);
        errorView.setText(text);
        errorView.setCompoundDrawablesWithIntrinsicBounds(0,
                flag == FLAG_SEARCH ? android.R.drawable.ic_menu_search : 0, 0, 0);
        errorView.setVisibility(VISIBLE);
    }
}
