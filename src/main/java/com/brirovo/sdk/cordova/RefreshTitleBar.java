/*
 * Adds a refresh button and a progress indicator to the title bar, swapping one for the other
 * while a refresh runs. Each constructor inflates the refresh layout into this view and then runs
 * the base setup. The refreshing state is read back from the button's visibility rather than kept
 * in a field.
 */
package com.brirovo.sdk.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.brirovo.sdk.R;

public class RefreshTitleBar extends BaseTitleBar {

    // 右按钮刷新
    private ImageButton title_refresh;
    ProgressBar pb_title_refresh;

    public RefreshTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public RefreshTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public RefreshTitleBar(Context context) {
        super(context);
        init(context,null);
    }

    /**
     * The inflate must come first because initBaseView and the lookups below search the children
     * it adds.
     */
    private void init(Context context,AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.kwlopen_title_bar_refresh,this,true);
        initBaseView(context, attrs);
        title_refresh = (ImageButton) findViewById(R.id.title_refresh);
        pb_title_refresh = (ProgressBar) findViewById(R.id.pb_title_refresh);
    }

    // 右按钮刷新
    public void setRefreshVisibility(int visibility) {
        // Non-visible values become INVISIBLE, never GONE, so this never makes isRefreshing report
        // true.
        title_refresh.setVisibility((visibility == View.VISIBLE) ? visibility : View.INVISIBLE);
    }


    public void setRefreshLis(OnClickListener l) {
        title_refresh.setOnClickListener(l);
    }

    /**
     * startRefresh and stopRefresh swap the button and the progress bar; isRefreshing relies on
     * this pairing, since only GONE on the button counts as refreshing.
     */
    public void startRefresh(){
        title_refresh.setVisibility(View.GONE);
        pb_title_refresh.setVisibility(View.VISIBLE);
    }

    /**
     * Making the button visible here also makes isRefreshing report false.
     */
    public void setRightImg(int img){
        title_refresh.setImageResource(img);
        title_refresh.setVisibility(View.VISIBLE);
    }

    public void stopRefresh(){
        title_refresh.setVisibility(View.VISIBLE);
        pb_title_refresh.setVisibility(View.GONE);
    }

    public boolean isRefreshing(){
        return View.GONE==title_refresh.getVisibility();
    }
}
