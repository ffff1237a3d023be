/*
 * Splash screen that starts DzhClient when created and, on its first resume, loads the app config
 * and then the default stock list. The list is saved only when the response is ok and non-empty.
 * When that request chain ends, whether it succeeds or fails, a handler message opens MainActivity
 * and finishes this screen. The back key is ignored while the splash screen is shown.
 */
package com.fenneno.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.fenneno.app.R;
import com.fenneno.app.Store;
import com.fenneno.app.net.GenericResponse;
import com.fenneno.app.net.StockApi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.DzhClient;

public class FlashActivity extends Activity {
    public static String TAG = FlashActivity.class.getSimpleName();
    /**
     * The only message code the handler acts on; any other code is ignored.
     */
    public final int MSG_FINISH_LAUNCHERACTIVITY = 500;
    private boolean mLoadStarted = false;

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH_LAUNCHERACTIVITY:
                    Intent mainIntent = new Intent(FlashActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_flash);
        DzhClient.start(this);
    }

    /**
     * Moves the timestamp back by day days and formats it as yyyy-MM-dd; the lenient Calendar
     * carries a day below 1 into the previous month, so day-of-month 2 minus 5 lands 3 days before
     * that month's first day.
     */
    public String getDate(long timestamp, int day) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - day);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(calendar.getTimeInMillis());
    }

    /**
     * Left empty so the back key cannot leave the splash screen before it moves on.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Opens a package file in the external storage root with a view intent typed as an Android
     * package archive.
     */
    void install(String filename) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filename)),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on the first resume only. The default stocks are only stored when the response
        // is ok and the list is non-empty.
        if (mLoadStarted) {
            return;
        }
        mLoadStarted = true;
        StockApi.getApi(getApplication()).getConfig()
                .flatMap(appConfig -> StockApi.defaultService(getApplication()).getStockDefault())
                .map(resp -> {
                    if (resp.isOk()) {
                        List<String> list = (List<String>) resp.getData();
                        if (list != null && list.size() > 0) {
                            Store.getStore().saveStocksDefault(FlashActivity.this, list);
                        }
                    }
                    return resp;
                }).doAfterTerminate(() -> {
            mHandler.sendEmptyMessageDelayed(MSG_FINISH_LAUNCHERACTIVITY, 0);
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(listGenericResponse -> {
                }, throwable -> {

                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
