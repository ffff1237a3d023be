/*
 * Provides a title bar row with a back button, a title and an optional "more" button, for
 * subclasses that inflate their own layout. A subclass must inflate a layout holding the expected
 * view ids into this view and then call initBaseView. That method looks the child views up, wires
 * the back button to the hosting Activity and applies the title attribute. Every setter afterwards
 * works on the views cached there. The more button's visibility also sets the left button's right
 * margin, so the spacing between the two follows that state.
 */
package com.brirovo.sdk.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwl.common.utils.ResourceUtil;
import com.kwl.common.utils.StringUtil;
import com.brirovo.sdk.R;

public abstract class BaseTitleBar extends LinearLayout {

    // 右按钮的大小
    private int buttonSize = 0;
    // 左按钮
    private ImageButton ib_left;
    // 右按钮更多
    private ImageButton ib_right_more;
    // 标题文字
    private TextView tv_title;

    /**
     * None of the constructors touch the child views; they stay null until a subclass inflates its
     * layout and calls initBaseView.
     */
    public BaseTitleBar(Context context) {
        super(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after the layout is inflated into this view, since each findViewById here searches
     * only children already present; called earlier, the lookups give null and the setters below
     * fail.
     */
    protected void initBaseView(final Context context, AttributeSet attrs) {
        buttonSize = ResourceUtil.getDimenPixelSize(context, R.dimen.brirovo_demo_title_width_normal);
        ib_left = (ImageButton) findViewById(R.id.titlebar_ibtn_left);
        ib_right_more = (ImageButton) findViewById(R.id.brirovo_demo_titlebar_ibtn_right_more);
        ib_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The context chain is walked at click time, so the button works whatever wrapper
                // the view was inflated with; if no Activity is found the click does nothing.
                Activity activity = findActivity(context);
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        tv_title = (TextView) findViewById(R.id.titlebar_tv_title);
        int max = ResourceUtil.getXmlDef(context, R.dimen.kwlopen_titlebar_title_textsize);
        // TextView.setTextSize with a bare number uses scaled pixels, so the resource value is
        // applied as sp.
        tv_title.setTextSize(max);
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KwlTitleBar);
            if (a != null) {
                int N = a.getIndexCount();
                String title = null;
                // Only attributes actually set on this view are visited, and any index other than
                // the title text is ignored.
                for (int i = 0; i < N; i++) {
                    int index = a.getIndex(i);
                    if (index == R.styleable.KwlTitleBar_kwl_title_text) {
                        title = a.getString(index);
                    }
                }
                a.recycle();
                // A missing or empty title leaves whatever text the layout already gives the title
                // view.
                if (!StringUtil.isEmpty(title)) {
                    tv_title.setText(title);
                }
            }
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears; for example, a theme wrapper around
     * an Activity is unwrapped once. A chain that reaches a non-wrapper context without passing an
     * Activity yields null.
     */
    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity)) {
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                return null;
            }
        }
        return (Activity) context;
    }

    // 设置标题
    public void setTitleText(CharSequence title) {
        tv_title.setText(title);
    }

    public void setTitleText(int resId) {
        tv_title.setText(resId);
    }

    public void setTitleTextColor(int color) {
        tv_title.setTextColor(color);
    }

    public String getTitleText() {
        return tv_title.getText().toString();
    }

    // 左按钮
    public void setLeftVisibility(int visibility) {
        // Anything other than VISIBLE, GONE included, becomes INVISIBLE, so the button keeps its
        // space in the row.
        ib_left.setVisibility((visibility == View.VISIBLE) ? visibility : View.INVISIBLE);
    }

    /**
     * Replaces the default back listener set in initBaseView.
     */
    public void setLeftImgAndLis(int imgResId, View.OnClickListener l) {
        ib_left.setOnClickListener(l);
        ib_left.setImageResource(imgResId);
    }

    public void setLeftImg(int imgResId) {
        ib_left.setImageResource(imgResId);
    }

    public void setLeftLis(View.OnClickListener l) {
        ib_left.setOnClickListener(l);
    }

    // 右按钮更多
    public void setRightMoreVisibility(int visibility) {
        // Showing the more button gives the left button a right margin of buttonSize; GONE drops
        // that margin to zero.
        ib_right_more.setVisibility(visibility);
        if (visibility == View.GONE) {
            ((LinearLayout.LayoutParams) ib_left.getLayoutParams()).rightMargin = 0;
            setLeftMarginRight(0);
        } else {
            setLeftMarginRight(buttonSize);
        }

    }

    public void setRightMoreImgAndLis(int imgResId, View.OnClickListener l) {
        ib_right_more.setImageResource(imgResId);
        ib_right_more.setOnClickListener(l);
        ib_right_more.setVisibility(View.VISIBLE);
        setLeftMarginRight(buttonSize);
    }

    public void setRightMoreLis(View.OnClickListener l) {
        ib_right_more.setOnClickListener(l);
        ib_right_more.setVisibility(View.VISIBLE);
        setLeftMarginRight(buttonSize);
    }

    /**
     * Assumes the left button's params are LinearLayout params; passing the same params back
     * through setLayoutParams makes the view lay out again after the margin change.
     */
    private void setLeftMarginRight(int rightMargin) {
        ((LinearLayout.LayoutParams) ib_left.getLayoutParams()).rightMargin = rightMargin;
        ib_left.setLayoutParams(ib_left.getLayoutParams());
    }

    public TextView getTitleView() {
        return tv_title;
    }

    /**
     * Only hides the button; passing true leaves the current visibility as it is.
     */
    public void setBack(boolean canReturn) {
        if (!canReturn) {
            ib_left.setVisibility(View.INVISIBLE);
        }
    }

}
