package com.fenneno.app.widget;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.frame.util.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class SoguWebViewClient extends WebViewClient {



	private String path;

	public SoguWebViewClient(String cacheFilePath) {

		// The trailing slash lets a file name be appended directly, as in path + jsFile.
		this.path = cacheFilePath + "/";
	}

	public void onLoadResource(WebView view, String url) {
		if (url.endsWith(".js")) {
			// Only the text after the last slash is kept, so a URL ending in "/lib/app.js" maps to
			// "app.js", and same-named scripts from different URLs share one cache file.
			String jsFile = url.substring(url.lastIndexOf("/") + 1, url.length());
			String filePath = path + jsFile;
			if (isExistCache(filePath)) {
				String fileUrl = "file://" + path + jsFile;
				Trace.i(SoguWebView.TAG, " use Download js file load:" + fileUrl);

				super.onLoadResource(view, fileUrl);

			} else {

				final String fileUrl = url;
				new Thread() {
					public void run() {
						super.run();
						downloadCache(fileUrl, path, jsFile);

					}
				}.start();
				Trace.i(SoguWebView.TAG, " use Online js file load:" + url);

				super.onLoadResource(view, url);
			}

		}

		return;
	}

	private boolean downloadCache(String download_url, String path, String fileName) {
		URL url = null;
		OutputStream output = null;
		try {
			url = new URL(download_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream input = conn.getInputStream();
			File file = new File(path + fileName);
			// mkdir creates only the last directory level. The FileOutputStream then overwrites
			// any existing file from the start.
			new File(path).mkdir();
			file.createNewFile();
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (output != null) {
				try {
					output.close();
					System.out.println("success");
				} catch (IOException e) {
					System.out.println("fail");
					e.printStackTrace();
				}
			}
		}

		// Caught exceptions are printed and swallowed, so the method returns true on every path.
		return true;
	}

	private boolean isExistCache(String fullFilePath) {
		File file = new File(fullFilePath);

		return file.exists();

	}
}
