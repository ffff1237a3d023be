/*
 * Runs the login screen: a phone-number-and-password login, a button that requests a code for the
 * typed number, and WeChat and QQ logins. initView wires the click handlers; each network call
 * runs on an IO thread, reports on the main thread and is kept in subscriptions so onDestroy can
 * drop it. A successful phone or QQ login saves the returned UserInfo through Store and finishes
 * the activity. QQ authorization results come back through onActivityResult into loginListener,
 * which hands the tokens to OpenApi and then calls login. Event-bus registration between onStart
 * and onStop lets WeChat responses reach onEvent.
 */
package com.fenneno.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.frame.base.ToolbarFragment;
import com.android.frame.util.BusProvider;
import com.android.frame.util.Trace;
import com.fenneno.app.R;
import com.fenneno.app.Store;
import com.fenneno.app.bean.UserInfo;
import com.fenneno.app.net.GenericResponse;
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.LoginTimer;
import com.fenneno.app.utils.OpenApi;
import com.fenneno.app.utils.Toast;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Timer;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@SuppressWarnings("unchecked")
public class LoginFragment extends ToolbarFragment {
    public static final String TAG = LoginFragment.class.getSimpleName();

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView toolbarTitle2;
    private TextView tvLeft;
    EditText etMoblie;
    EditText etPwd;
    Button btGetCode;
    private Button btnLogin;
    /**
     * Holds every request started here so that onDestroy can unsubscribe them together; clear()
     * keeps the composite usable, unlike unsubscribe().
     */
    final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public int getMenuId() {
        return 0;
    }

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public int getTitleId() {
        return R.string.login;
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The stored user only supplies the number that prefills the mobile field.
        UserInfo userInfo = Store.getStore().getUserInfo(getActivity());
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvLeft = (TextView) findViewById(R.id.tv_left);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle2 = (TextView) findViewById(R.id.toolbar_title2);
        etMoblie = (EditText) findViewById(R.id.et_moblie);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        btGetCode = (Button) findViewById(R.id.bt_get_code);
        btnLogin = (Button) findViewById(R.id.btn_login);

        etMoblie.setText("" + userInfo.mobile);

        btGetCode.setOnClickListener(v -> {
            String mobile = etMoblie.getText().toString();
            // Requires exactly 11 characters starting with "1": "12345678901" passes, while
            // "2345678901" (10 characters) or an empty field does nothing at all, with no toast.
            if (!TextUtils.isEmpty(mobile) && mobile.length() == 11 && mobile.startsWith("1")) {
                Timer timer = new Timer();
                // The task gets 60, a Handler on the main looper (click handlers run on the main
                // thread) and the button; it runs at once and then every 1000 ms, and it starts
                // before the request is sent, whatever the outcome.
                LoginTimer task = new LoginTimer(60, new Handler(), btGetCode);
                timer.scheduleAtFixedRate(task, 0, 1000);
                subscriptions.add(StockApi.defaultService(getApplication()).sendCode(mobile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(payload -> {
                            // A payload that is not OK is ignored, and errors are only logged, so
                            // the user sees feedback only on success.
                            if (payload.isOk()) {
                                showToast("发送成功！");
                            }
                        }, (e) -> {
                            Trace.e(e);
                        }));
            }

        });

        btnLogin.setOnClickListener(v -> {
            String mobile = etMoblie.getText().toString();
            String pwd = etPwd.getText().toString();
            // An empty mobile or password field makes the click do nothing.
            if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(pwd)) {
                ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // The request is sent only when an active network is both available and connected;
                // otherwise a toast replaces it.
                if (info != null && info.isAvailable() && info.isConnected()) {
                    getBaseActivity().showProgress("登录中...");
                    subscriptions.add(StockApi.defaultService(getApplication()).loginMobile(mobile, pwd)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(payload -> {
                                if (payload.isOk()) {
                                    UserInfo user = payload.getData();
                                    // The typed number overwrites both mobile and nickname on the
                                    // returned user before it is saved.
                                    user.mobile = mobile;
                                    user.nickname = mobile;
                                    Store.getStore().setUserInfo(getActivity(), user);
                                    // Finishing closes the login screen; onStop then hides the
                                    // progress dialog.
                                    getActivity().finish();
                                }
                            }, (e) -> {
                                try {
                                    if (e instanceof HttpException) {
                                        HttpException exp = (HttpException) e;
                                        // The server's error body is parsed as JSON and its
                                        // "errtext" field is shown; a missing body, non-JSON text
                                        // or missing key lands in the empty catch, so no toast
                                        // appears.
                                        String err = exp.response().errorBody().string();
                                        JSONObject json = new JSONObject(err);
                                        String errmsg = json.getString("errtext");
                                        showToast(errmsg);
                                    } else {
                                        showToast("网络超时,请检查网络连接");
                                    }
                                } catch (Exception ee) {

                                }
                                // Any failed phone login also clears the stored user.
                                Store.getStore().setUserInfo(getActivity(), null);
                                // onCompleted does not follow onError, so the progress goes here.
                                getBaseActivity().hideProgress();
                            }, () -> {
                                getBaseActivity().hideProgress();
                            }));
                } else {
                    showToast("网络不可用,请检查网络连接");
                }
            }
        });

        // WeChat login only starts here; its outcome arrives as a BaseResp on the event bus, and
        // onEvent hides the progress.
        view.findViewById(R.id.tv_weixin).setOnClickListener(v -> {
            getBaseActivity().showProgress("登录中...");
            OpenApi.getApi(getApplication()).loginWeixin();
        });

        view.findViewById(R.id.tv_qq).setOnClickListener(v ->
        {
            getBaseActivity().showProgress("登录中...");
            // A non-null observable means the server login can run straight away; null sends the
            // user through QQ authorization first, whose result returns via onActivityResult to
            // loginListener.
            Observable<GenericResponse<UserInfo>> observable = OpenApi.getApi(getApplication()).loginObservable();
            if (observable != null) {
                login(observable);
            } else {
                OpenApi.getApi(getApplication()).loginQQ(getActivity(), loginListener);
            }
        });
    }

    /**
     * Shared by both QQ paths: it subscribes to the given server-login observable, saves the user
     * if the payload is OK and finishes the activity either way.
     */
    void login(Observable<GenericResponse<UserInfo>> observable) {
        getBaseActivity().showProgress("登录中，请稍侯...");
        subscriptions.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(payload -> {
                    if (payload.isOk()) {
                        UserInfo user = payload.getData();
                        Store.getStore().setUserInfo(getBaseActivity(), user);
                    }
                    // This runs even when payload.isOk() is false, so a rejected login still
                    // closes the screen without saving a user.
                    getActivity().finish();
                }, (e) -> {
                    try {
                        if (e instanceof HttpException) {
                            HttpException exp = (HttpException) e;
                            String err = exp.response().errorBody().string();
                            JSONObject json = new JSONObject(err);
                            String errmsg = json.getString("errtext");
                            Toast.show(getActivity(),errmsg);
                        }
                    } catch (Exception ee) {

                    }
                    // "登录失败" is shown after every error, including after an errtext toast has
                    // already been shown.
                    showToast("登录失败");
                    getBaseActivity().hideProgress();
                }, () -> {
                    getBaseActivity().hideProgress();
                }));
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering only while started means bus events sent while the fragment is stopped are
        // not delivered to onEvent.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
        // Hides any progress dialog left open by a login still in flight when the screen leaves
        // view.
        getBaseActivity().hideProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that arrives after the screen is gone has no activity to close or toast on.
        subscriptions.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseResp resp) {
        // Any WeChat response, success or not, only hides the progress here.
        getBaseActivity().hideProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the QQ authorization result to the SDK, which calls back loginListener's onError,
        // onCancel or onComplete.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the QQ authorization outcome; only onComplete with usable JSON continues to the
     * server login.
     */
    IUiListener loginListener = new IUiListener() {
        @Override
        public void onError(UiError e) {
            showToast("授权失败");
            getBaseActivity().hideProgress();
        }

        @Override
        public void onCancel() {
            showToast("授权取消");
            getBaseActivity().hideProgress();
        }

        @Override
        public void onComplete(Object response) {
            if (response == null) {
                showToast("登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // An empty JSON object counts as failure, like a null response.
            if (jsonResponse != null && jsonResponse.length() == 0) {
                showToast("登录失败");
                return;
            }
            try {
                // getString throws JSONException if any of the three keys is missing, which the
                // catch below turns into a failure toast.
                String openid = jsonResponse.getString("openid");
                String access_token = jsonResponse.getString("access_token");
                String expires_in = jsonResponse.getString("expires_in");
                // The tokens are given to OpenApi before loginObservable is requested from the
                // same instance, so this order must stay.
                OpenApi.getApi(getApplication()).set(openid, access_token, expires_in);

                Observable<GenericResponse<UserInfo>> observable = OpenApi.getApi(getApplication()).loginObservable();
                // If OpenApi still returns null, nothing further happens and the progress stays
                // until onStop.
                if (observable != null) {
                    login(observable);
                }

            } catch (JSONException e) {
                Trace.e(TAG, "", e);
                showToast("登录失败");
            }
        }
    };
}
