/*
 * Runs process-wide setup for an application whose lifecycle is delegated through Tinker's
 * ApplicationLike. When the base context is attached, it installs MultiDex and the Tinker patch
 * hooks. onCreate then publishes the instance in a static field, starts tracing, requests the
 * remote configuration in the background and configures the upgrade module and the KwlOpenConfig
 * SDK. The fetched configuration replaces the default AppConfig only when a non-null value
 * arrives.
 */
package com.fenneno.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.View;

import com.android.frame.util.Trace;
import com.brirovo.sdk.KwlOpenConfig;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.net.AppConfig;
import com.fenneno.app.net.StockApi;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.ui.UILifecycleListener;
import com.tencent.tinker.loader.app.ApplicationLike;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AppLike extends ApplicationLike {


    public static final String TAG = AppLike.class.getSimpleName();


    public AppLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                   long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    /**
     * MultiDex is installed at this earliest hook so classes in secondary dex files can load
     * before onCreate; Tinker is installed right after it.
     */
    @Override
    @TargetApi(14)
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        MultiDex.install(base);
        Beta.installTinker(this);
    }

    @TargetApi(14)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Returns null until onCreate has run, because the static field is only assigned there.
     */
    public static AppLike getLike(){
        return like;
    }

    static final String APP_KEY = "YOUR_APP_KEY";
    static final String APP_ID = "YOUR_APP_ID";
    public static AppLike like;
    AppConfig appConfig = new AppConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        like = this;
        Trace.init(getApplication(), false);
        // subscribeOn(Schedulers.io()) runs the request on an I/O thread while observeOn delivers
        // the result on the main thread, so appConfig is only written from the main thread. An
        // error is printed and the default config stays; completion does nothing.
        StockApi.getApi(getApplication()).getConfig().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<AppConfig>() {
                               @Override
                               public void call(AppConfig config) {
                                   if (config != null) {
                                       appConfig = config;
                                   }
                               }
                           },

                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {

                            }
                        });
        // Both initializers run right after the request is started, without waiting for the
        // configuration to arrive.
        initBugly();
        initKwl();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Initializes the KwlOpenConfig singleton with fixed values; the URL type is set after
     * initOpenSDK.
     */
    void initKwl() {
        KwlOpenConfig.getInstance().initOpenSDK("88");
        KwlOpenConfig.getInstance().setUrlType(1);
    }

    /**
     * All Beta options are assigned before Bugly.init and checkUpgrade, so the dialog layout,
     * listener, timings and allowed activities are already set when the upgrade module starts.
     */
    void initBugly() {
        Beta.upgradeDialogLayoutId = R.layout.upgrade_dialog;
        // The listener only logs each stage of the upgrade dialog under its own tag and does not
        // change the dialog.
        Beta.upgradeDialogLifecycleListener = new UILifecycleListener<UpgradeInfo>() {

            String TAG = "UpdateDialog";

            @Override
            public void onCreate(Context context, View view, UpgradeInfo upgradeInfo) {
                Trace.d(TAG, "onCreate");
            }

            @Override
            public void onStart(Context context, View view, UpgradeInfo upgradeInfo) {
                Trace.d(TAG, "onStart");
            }

            @Override
            public void onResume(Context context, View view, UpgradeInfo upgradeInfo) {
                Trace.d(TAG, "onResume");
            }

            @Override
            public void onPause(Context context, View view, UpgradeInfo upgradeInfo) {
                Trace.d(TAG, "onPause");
            }

            @Override
            public void onStop(Context context, View view, UpgradeInfo upgradeInfo) {
                Log.d(TAG, "onStop");
            }

            @Override
            public void onDestroy(Context context, View view, UpgradeInfo upgradeInfo) {
                Trace.d(TAG, "onDestory");
            }
        };
        Beta.autoInit = true;
        Beta.autoCheckUpgrade = true;
        // Both intervals are written as a count times 1000: 60000 for the check period and 1000
        // for the initial delay.
        Beta.upgradeCheckPeriod = 60 * 1000;
        Beta.initDelay = 1 * 1000;
        Beta.largeIconId = R.mipmap.ic_launcher;
        Beta.smallIconId = R.mipmap.ic_launcher;
        Beta.defaultBannerId = R.mipmap.ic_launcher;
        // Downloaded upgrade packages go to the shared public Downloads directory.
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Beta.showInterruptedStrategy = true;
        // 只允许在MainActivity上显示更新弹窗
        Beta.canShowUpgradeActs.add(MainActivity.class);
        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel("");
        Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", false, strategy);
        Beta.checkUpgrade(false, false);
    }


}
