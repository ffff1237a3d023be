package com.brirovo.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brirovo.sdk.KwlOpenConfig;
import com.brirovo.sdk.LogUtils;
import com.brirovo.sdk.PermissionsChecker;
import com.brirovo.sdk.R;
import com.brirovo.sdk.cordova.RefreshTitleBar;

/**
 * 开户界面：标题栏 + 加载开户地址的WebView
 */
public class KwlOpenActivity extends Activity {
	private static final String TAG = "KwlOpenActivity";
	private static final String EXTRA_URL = "url";
	private static final String EXTRA_TITLE = "title";
	private static final int REQUEST_PERMISSIONS = 0x11;

	private RefreshTitleBar titleBar;
	private WebView webView;

	/**
	 * 打开开户界面
	 * @param ctx
	 * @param url 开户地址，为空时使用KwlOpenConfig中设置的地址
	 * @param title 标题
	 */
	public static void show(Context ctx, String url, String title) {
		Intent intent = new Intent(ctx, KwlOpenActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_TITLE, title);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kwlopen_activity_open);

		KwlOpenConfig config = KwlOpenConfig.getInstance();
		if (config.getStatusBarColor() != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(config.getStatusBarColor());
		}

		titleBar = (RefreshTitleBar) findViewById(R.id.kwlopen_title_bar);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if (title != null) {
			titleBar.setTitleText(title);
		}
		if (config.getTitleBarRes() != -1) {
			titleBar.setBackgroundResource(config.getTitleBarRes());
		}
		if (config.getTitleBarColor() != -1) {
			titleBar.setBackgroundColor(config.getTitleBarColor());
		}
		if (config.getTitleTextColor() != -1) {
			titleBar.setTitleTextColor(config.getTitleTextColor());
		}
		if (config.getTitleBarLeftRes() != -1) {
			titleBar.setLeftImg(config.getTitleBarLeftRes());
		}
		if (config.getTitleBarRightRes() != -1) {
			titleBar.setRightImg(config.getTitleBarRightRes());
		}
		titleBar.setRefreshLis(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});

		webView = (WebView) findViewById(R.id.kwlopen_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				titleBar.startRefresh();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				titleBar.stopRefresh();
			}
		});

		// 开户过程需要拍照、录音、视频，先申请权限
		new PermissionsChecker(this).checkPermissions(this, REQUEST_PERMISSIONS);

		String url = getIntent().getStringExtra(EXTRA_URL);
		if (TextUtils.isEmpty(url)) {
			url = config.getOpenUrl();
		}
		LogUtils.d(TAG, "open url:" + url);
		webView.loadUrl(url);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSIONS) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					new PermissionsChecker(this).showMissingPermissionDialog(this);
					break;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// 网页内可后退时先后退，否则关闭开户界面
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
