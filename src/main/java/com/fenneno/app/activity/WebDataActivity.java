/*
 * Displays one news article in a WebView as a small HTML page built around downloaded content.
 * Each start method puts one kind of news bean into the intent. onCreate configures the WebView
 * and passes each bean present to its setData overload. That overload fetches the body from the
 * bean's URL, fills an HtmlData and hands it to buildHtml. The last HtmlData is kept in htmlData,
 * so the text-size menu item can rebuild the page at another font size.
 */
package com.fenneno.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.frame.base.ToolbarActivity;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.android.frame.util.ZLibUtil;
import com.android.frame.view.ProgressLayout;
import com.google.gson.reflect.TypeToken;
import com.fenneno.app.R;
import com.fenneno.app.bean.NewsBean;
import com.fenneno.app.bean.NewsdlBean;
import com.fenneno.app.net.AppConfig;
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.StockUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import service.dzh.DownLoadService;
import service.dzh.model.StockNewsBean;

public class WebDataActivity extends ToolbarActivity {

    /**
     * Body text sizes in CSS pixels, which buildHtml inserts into the body span style. NORMAL is
     * also the HtmlData default.
     */
    public static final int SMALL = 14;
    public static final int NORMAL = 18;
    public static final int BIG = 24;
    /**
     * Request code sent with the storage permission request.
     */
    private final static int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Formats millisecond timestamps from NewsBean. SimpleDateFormat.format accepts a Number as
     * epoch milliseconds.
     */
    static final SimpleDateFormat DF_YYYY_MM_DD_HH_MM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Permissions required to read and write to storage
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * The text-size menu item cycles this value in the order 0, then 1, then -1, then back to 0.
     */
    int mode = 0;//0正常/1大/-1小
    String label;
    String body = "";
    /**
     * The last page built by a load. It stays null until a load succeeds, and the menu handler
     * checks for that before rebuilding.
     */
    HtmlData htmlData = null;
    ProgressLayout progressLayout;
    /**
     * Only the stock-news start methods set sName and sCode. When both are non-null, buildHtml
     * highlights them in the body.
     */
    String sCode;
    String sName;
    WebView webView;

    /**
     * Checks only the write permission but requests read and write together. The request is
     * asynchronous, and onCreate goes on loading content without waiting for the answer.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_text_size;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue = true;
        // Each tap moves to the next size and rebuilds the page from the stored HtmlData. For
        // example, a tap in mode 0 sets BIG, so the body span gets font-size:24px. The stored
        // bodyHTML is never modified, so highlight spans do not pile up across rebuilds.
        switch (item.getItemId()) {
            case R.id.action_size:
                if (htmlData != null) {
                    if (mode == 0) {
                        mode = 1;
                        item.setIcon(R.drawable.ic_menu_text_s);
                        htmlData.fontSize = BIG;

                        String html = buildHtml(htmlData);
                        webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);

                    } else if (mode == 1) {
                        mode = -1;
                        item.setIcon(R.drawable.ic_menu_text_l);
                        htmlData.fontSize = SMALL;

                        String html = buildHtml(htmlData);
                        webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);

                    } else {
                        mode = 0;
                        item.setIcon(R.drawable.ic_menu_text_m);
                        htmlData.fontSize = NORMAL;

                        String html = buildHtml(htmlData);
                        webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
                    }
                    break;
                }
                // without content, fall through to the default handling
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    /**
     * For stock news, the bean's URL points at a JSON list whose first item is the article.
     */
    public static void start(Context context, StockNewsBean info, String sName, String sCode) {
        Intent intent = new Intent();
        intent.setClass(context, WebDataActivity.class);
        intent.putExtra("sName", sName);
        intent.putExtra("sCode", sCode);
        intent.putExtra("StockNewsBean", info);
        context.startActivity(intent);
    }

    /**
     * For NewsdlBean articles, the bean's context field holds the URL of a zlib-compressed GBK
     * page.
     */
    public static void start(Context context, NewsdlBean info, String sName, String sCode) {
        Intent intent = new Intent();
        intent.setClass(context, WebDataActivity.class);
        intent.putExtra("sName", sName);
        intent.putExtra("sCode", sCode);
        intent.putExtra(NewsdlBean.TAG, info);
        context.startActivity(intent);
    }

    /**
     * For headline news. No sName or sCode is put, so buildHtml skips highlighting, and the title
     * comes from label.
     */
    public static void start(Context context, String label, NewsBean info) {

        Intent intent = new Intent();
        intent.setClass(context, WebDataActivity.class);
        intent.putExtra("label", label);
        intent.putExtra(NewsBean.TAG, info);
        context.startActivity(intent);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webdata);

        // Default title. The setData overloads replace it with label or sName.
        setTitle("新闻");

        StockNewsBean dzhNewsInfo = (StockNewsBean) getIntent().getSerializableExtra("StockNewsBean");

        NewsBean newsBean = (NewsBean) getIntent().getSerializableExtra(NewsBean.TAG);//快讯
        NewsdlBean newsdlBean = (NewsdlBean) getIntent().getSerializableExtra(NewsdlBean.TAG);

        sName = getIntent().getStringExtra("sName");
        sCode = getIntent().getStringExtra("sCode");

        label = getIntent().getStringExtra("label");

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled so scripts inside the article body can run. Zoom
        // works by gesture only, since the built-in controls are turned off.
        webSettings.setJavaScriptEnabled(true);
        //设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);

        // Overview mode with a wide viewport fits the page to the screen width, together with the
        // viewport meta tag that buildHtml writes.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Uses cached resources whenever they exist, even if stale, and goes to the network only
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setDomStorageEnabled(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());

        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);

        verifyStoragePermissions(this);
//        dzh

        if (dzhNewsInfo != null) {
            // Each start method supplies only one bean, so normally only one of these loads runs.
            // If several beans were present, each load would replace htmlData and the page when
            // its download finishes.
            setData(dzhNewsInfo);
        }
//        头条快讯
        if (newsBean != null) {
            setData(newsBean);
        }

        if (newsdlBean != null) {
            setData(newsdlBean);
        }
    }

    //头条可讯
    private void setData2(final NewsBean newsBean) {

        // Fetches the article through the StockApi newsInfo call rather than a raw download. The
        // work is subscribed on the io scheduler and observed on the main thread, so the callbacks
        // can update views.
        setTitle(label);

        final WebView webView = this.webView;

        if (newsBean == null) {
            progressLayout.showErrorText("暂无数据！");
        } else {
            progressLayout.showProgress();

            StockApi.delegateApi(getAppContext()).newsInfo(newsBean._id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            // The result is cast to a list of NewsBean, and only the first entry
                            // is used. An empty list shows the content area without loading a
                            // page.
                            List<NewsBean> newsInfos = (List<NewsBean>) o;
                            progressLayout.showContent();
                            if (newsInfos != null && newsInfos.size() > 0) {
                                NewsBean info = newsInfos.get(0);

                                try {
                                    HtmlData htmlData = new HtmlData();

                                    htmlData.bodyHTML = info.content;
                                    htmlData.title = info.title;
                                    htmlData.src = info.source;
                                    htmlData.timestamp = info.timestamp;
                                    // The displayed time comes from the bean passed in, while
                                    // timestamp is copied from the fetched entry.
                                    htmlData.time = DF_YYYY_MM_DD_HH_MM.format(newsBean.timestamp);
                                    String html = buildHtml(htmlData);
                                    WebDataActivity.this.htmlData = htmlData;
                                    webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
                                } catch (Exception ex) {
                                    // A failure while building the page is only logged, because
                                    // the content area was already shown above.
                                    Trace.e(TAG, null, ex);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            progressLayout.showErrorText("获取失败！");
                        }
                    });
        }
    }

    private void setData(final NewsBean bean) {


        // The title comes from the label extra, which only the NewsBean start method sets.
        setTitle(label);

        final WebView webView = this.webView;

        if (bean == null) {
            progressLayout.showErrorText("暂无数据！");
        } else {
            progressLayout.showProgress();

            AppConfig.Api api = StockApi.getApi(getApplication()).getApiConfig();

            StockApi.ServiceDelegate delegate = StockApi.delegateApi(getApplication());

            // The article URL is the configured news_zw path, expanded by formatUrl, with the
            // bean's _id appended as the last path segment.
            String rawPath = api.news_zw;

            String strUrl = delegate.formatUrl(rawPath);

            try {
                URL url = new URL(strUrl + "/" + bean._id);

                progressLayout.showProgress();

                DownLoadService downLoadService = new DownLoadService(url.getProtocol() + "://" + url.getHost());

                downLoadService.getFile(url.getPath()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Only status 200 counts as success. Any other code shows the error text.
                        if (response.code() == 200) {

                            try {
                                HtmlData htmlData = new HtmlData();

                                // The body is used as HTML without changes. body().string() reads
                                // the whole stream, and the stream can be read only once.
                                String dataStr = response.body().string();

                                htmlData.bodyHTML = dataStr;
                                htmlData.title = bean.title;
                                htmlData.src = bean.source;
                                htmlData.timestamp = bean.timestamp;
                                htmlData.time = DF_YYYY_MM_DD_HH_MM.format(bean.timestamp);

                                // true adds the 2em paragraph indent. Only this overload asks for
                                // it.
                                String html = WebDataActivity.this.buildHtml(htmlData, true);
                                WebDataActivity.this.htmlData = htmlData;
                                webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressLayout.showErrorText("获取失败！");
                                // return skips showContent, so the error text stays visible.
                                return;
                            }

                            progressLayout.showContent();
                        } else {
                            progressLayout.showErrorText("获取失败！");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressLayout.showErrorText("连接失败！");
                    }
                });
            } catch (MalformedURLException e) {
                // A malformed URL is only printed, and no request is sent.
                e.printStackTrace();
            }
        }
    }

    private void setData(final NewsdlBean bean) {

        if (bean == null) {
            progressLayout.showErrorText("暂无数据！");
        } else {
            try {
                // Stock news uses the stock name as the title. The code, without its market
                // prefix, appears in the toolbar's second title view.
                setTitle(sName);

                TextView tvCode = (TextView) getToolbar().findViewById(R.id.toolbar_title2);
                tvCode.setText(StockUtil.noPrefixCode(sCode));
                tvCode.setVisibility(View.VISIBLE);

                // The bean's context field holds the full article URL.
                URL url = new URL(bean.context);

                progressLayout.showProgress();

                DownLoadService downLoadService = new DownLoadService(url.getProtocol() + "://" + url.getHost());

                downLoadService.getFile(url.getPath()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            try {


                                HtmlData htmlData = new HtmlData();


                                // The body bytes are zlib-compressed GBK text. They are inflated
                                // first and then decoded with that charset, not read directly as a
                                // string.
                                byte[] unCompressBytes = ZLibUtil.decompress(response.body().byteStream());

                                String source = new String(unCompressBytes, "GBK");

                                htmlData.bodyHTML = source;

                                // bean.date is parsed as yyyyMMddHHmmss and reformatted as
                                // yyyy/MM/dd HH:mm. A date in any other shape throws
                                // ParseException and is handled by the catch below.
                                SimpleDateFormat dataFormater = new SimpleDateFormat("yyyyMMddHHmmss");
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                htmlData.time = sdf.format(dataFormater.parse(bean.date));

                                // One-element arrays, so buildHtml highlights this stock's name
                                // and code in the body.
                                htmlData.sCode = new String[]{sCode};
                                htmlData.sName = new String[]{sName};
                                htmlData.title = bean.title;
                                htmlData.src = bean.source;

                                String html = WebDataActivity.this.buildHtml(htmlData);
                                WebDataActivity.this.htmlData = htmlData;
                                webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressLayout.showErrorText("获取失败！");
                                return;
                            }

                            progressLayout.showContent();
                        } else {
                            progressLayout.showErrorText("获取失败！");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressLayout.showErrorText("连接失败！");
                    }
                });
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    private void setData(final StockNewsBean dzhNewsInfo) {

        if (dzhNewsInfo == null) {
            progressLayout.showErrorText("暂无数据！");
        } else {
            try {
                setTitle(sName);

                TextView tvCode = (TextView) getToolbar().findViewById(R.id.toolbar_title2);
                tvCode.setText(StockUtil.noPrefixCode(sCode));
                tvCode.setVisibility(View.VISIBLE);

                // getUrl gives the address of a JSON array of StockNewsBean, not of an HTML page.
                URL url = new URL(dzhNewsInfo.getUrl());

                progressLayout.showProgress();

                DownLoadService downLoadService = new DownLoadService(url.getProtocol() + "://" + url.getHost());

                downLoadService.getFile(url.getPath()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            try {


                                HtmlData htmlData = new HtmlData();

                                String dataStr = response.body().string();

                                // Only the first item is used. An empty array throws on get(0),
                                // and the catch reports it as a load failure.
                                List<StockNewsBean> newses = (List<StockNewsBean>) JsonUtil.fromJson(dataStr, new TypeToken<List<StockNewsBean>>() {
                                }.getType());

                                StockNewsBean dataInfo = newses.get(0);

                                htmlData.bodyHTML = dataInfo.getContent();

                                // otime is shown exactly as delivered, with no reformatting.
                                htmlData.time = dataInfo.getOtime();

                                htmlData.sCode = new String[]{sCode};
                                htmlData.sName = new String[]{sName};

                                htmlData.title = dataInfo.getTitle();
                                htmlData.src = dataInfo.getSource();

                                String html = WebDataActivity.this.buildHtml(htmlData);
                                WebDataActivity.this.htmlData = htmlData;
                                webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressLayout.showErrorText("获取失败！");
                                return;
                            }

                            progressLayout.showContent();
                        } else {
                            progressLayout.showErrorText("获取失败！");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressLayout.showErrorText("连接失败！");
                    }
                });
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    String buildHtml(HtmlData htmlData) {

        // Builds the page without the paragraph indent.
        return buildHtml(htmlData, false);
    }

    String buildHtml(HtmlData htmlData, boolean indent) {

        String viewPort = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\"> ";

        // Images are capped at the page width, so wide pictures do not force horizontal scrolling.
        String cssDefine = "<style>img{max-width: 100%; width:auto; height:auto;} ";
        if (indent) {
            cssDefine += "p{text-indent:2em;} ";
        }

        cssDefine += "</style>";

        String head = "<head>" + viewPort + cssDefine + "</head>";

        String bodyHTML = htmlData.bodyHTML;

        // Highlighting runs only when the activity has a stock name and code. It then needs
        // htmlData.sName and htmlData.sCode as arrays of equal length. Every occurrence of a name
        // or code is wrapped in a pale yellow span, so a code found twice gets two spans.
        if (sName != null && sCode != null) {
            for (int i = 0; i < htmlData.sName.length; i++) {
                bodyHTML = bodyHTML.replace(htmlData.sName[i], "<span style='background-color:#ffc'>" + htmlData.sName[i] + "</span>");
                bodyHTML = bodyHTML.replace(htmlData.sCode[i], "<span style='background-color:#ffc'>" + htmlData.sCode[i] + "</span>");
            }
        }
        // A missing source or author becomes an empty string, so the meta line does not print
        // "null". Title and time are inserted unchanged.
        if (TextUtils.isEmpty(htmlData.src)) {
            htmlData.src = "";
        }

        if (TextUtils.isEmpty(htmlData.author)) {
            htmlData.author = "";
        }

        // Layout is a bold 20px title, then a 13px grey line with source, author and time. The
        // body follows at htmlData.fontSize pixels with 150% line height.
        return "<html>" + head + "<body class='reduce-font'><br><span style='font-size:20px'><b>"
                + htmlData.title
                + "</b></span>"
                + "<br><br><span style='font-size:13px;color:#a0a0a0;'>"
                + htmlData.src
                + " "
                + htmlData.author

                + " "
                + htmlData.time
                + "</span>"
                + "<br><span style='font-size:"
                + htmlData.fontSize
                + "px;line-height:150%;'>"
                + bodyHTML
                + "</span>"
                + "</body></html>";
    }

    /**
     * Holds one article's parts between download and buildHtml. Each load creates a new instance,
     * so fontSize starts at NORMAL.
     */
    class HtmlData {
        String bodyHTML = "";
        String[] sName = null;
        String[] sCode = null;
        String title = "";
        String src = "";
        String author = "";
        String time = "";
        int fontSize = NORMAL;

        long timestamp;

        /**
         * Replaces null or empty text fields with "" through notNull.
         */
        public void checkNull() {
            src = notNull(src);
            author = notNull(author);
            time = notNull(time);
            title = notNull(title);
        }

        String notNull(String val) {
            return TextUtils.isEmpty(val) ? "" : val;
        }

    }
}
