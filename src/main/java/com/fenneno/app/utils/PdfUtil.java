/*
 * Downloads a document with a DownLoadService built on the URL's root, writes the bytes to a file
 * in the external cache, and starts an ACTION_VIEW intent of PDF type for that file. All of this
 * runs inside the enqueued callback. A non-200 reply, a write error, a missing viewer and a
 * connection failure each end in a toast.
 */
package com.fenneno.app.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.frame.util.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.dzh.DownLoadService;

/**
 * Opens a PDF from the net: the file is fetched into the external cache and handed to a PDF viewer.
 */
public class PdfUtil {

    private static final String TAG = PdfUtil.class.getSimpleName();

    public static void loadPdf(final Context ctx, final String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // getFile takes the whole URL, which replaces the base.
        DownLoadService downLoadService = new DownLoadService(httpUrl.resolve("/").toString());
        downLoadService.getFile(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() != 200) {
                    Toast.show(ctx, "获取失败！");
                    return;
                }
                // One file per URL, so opening the same document again overwrites it.
                File file = new File(ctx.getExternalCacheDir(), Integer.toHexString(url.hashCode()) + ".pdf");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // bytes() reads the whole body into memory before any of it is written.
                    out.write(response.body().bytes());
                } catch (IOException e) {
                    Trace.e(TAG, "save pdf", e);
                    Toast.show(ctx, "获取失败！");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                try {
                    ctx.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.show(ctx, "未找到PDF阅读器");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.show(ctx, "连接失败！");
            }
        });
    }
}
