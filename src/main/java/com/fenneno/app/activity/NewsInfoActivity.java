/*
 * Shows one news item. The title comes straight from the NewsBean passed in the launch intent, and
 * the source, author, time and body are filled in after a newsInfo request by the item's _id. The
 * request runs on the io scheduler and its result is delivered on the main thread, so the callback
 * can set the text views directly. start puts the bean and a toolbar title into the intent, and
 * onCreate reads both back under the same keys.
 */
package com.fenneno.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.frame.base.ToolbarActivity;
import com.android.frame.util.Trace;
import com.fenneno.app.R;
import com.fenneno.app.bean.NewsBean;
import com.fenneno.app.net.StockApi;

import java.text.SimpleDateFormat;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NewsInfoActivity extends ToolbarActivity {

    public static final String TAG = NewsInfoActivity.class.getSimpleName();
    private LinearLayout activityNewsInfo;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView tvLeft;
    private TextView toolbarTitle;
    private TextView toolbarTitle2;
    private TextView tvTitle;
    private TextView tvSrc;
    private TextView tvAuthor;
    private TextView tvTime;
    private TextView tvContent;
    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:");

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    public static void start(Activity activity, String title, NewsBean info) {
        Intent intent = new Intent(activity, NewsInfoActivity.class);
        intent.putExtra(NewsBean.TAG, info);
        intent.putExtra("title", title);
        ContextCompat.startActivities(activity, new Intent[]{intent});
    }

    NewsBean pNewsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_info);
        // Must be non-null: pNewsInfo.title and _id are read below without a check.
        pNewsInfo = (NewsBean) getIntent().getSerializableExtra(NewsBean.TAG);

        activityNewsInfo = (LinearLayout) findViewById(R.id.activity_news_info);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvLeft = (TextView) findViewById(R.id.tv_left);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle2 = (TextView) findViewById(R.id.toolbar_title2);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSrc = (TextView) findViewById(R.id.tv_src);
        tvAuthor = (TextView) findViewById(R.id.tv_author);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvContent = (TextView) findViewById(R.id.tv_content);
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        tvTitle.setText(pNewsInfo.title);
        // subscribeOn moves the network call to an io thread, and observeOn returns the callbacks
        // to the main thread for the view updates.
        StockApi.defaultService(getAppContext()).newsInfo(pNewsInfo._id).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers
                .io())
                .subscribe((new Action1() {
                    public void call(Object obj) {
                        List<NewsBean> beans = (List<NewsBean>) obj;
                        // Only the first bean is used. An empty or null list leaves the screen
                        // showing only the title.
                        if (beans != null && beans.size() > 0) {
                            NewsBean info = beans.get(0);
                            tvSrc.setText(info.source);
                            tvAuthor.setText(info.author);
                            try {
                                // Turns a timestamp shaped like yyyy-MM-ddTHH:mm:ss into
                                // yyyy/MM/dd HH:mm. It swaps every '-' for '/' and every 'T' for a
                                // space, then keeps the first 16 characters. A shorter or null
                                // value throws and is logged, leaving the time blank while the
                                // content below is still set.
                                tvTime.setText(info.publishDate.replaceAll("-", "/").replaceAll("T", " ").substring(0, 16));
                            } catch (Exception e) {
                                Trace.e(TAG, null, e);
                            }
                            tvContent.setText(Html.fromHtml(info.content));
                        }
                    }

                }), (new Action1() {
                    public void call(Object obj) {
                        // Request errors are only logged, so the screen keeps just the title.
                        Trace.e((Throwable) obj);
                    }

                }));
    }
}
