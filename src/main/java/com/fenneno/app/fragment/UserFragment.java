/*
 * Fragment for the user profile tab: login state, avatar and nickname, VIP status with its expiry,
 * a dial action, a copy-on-long-press action and a logout menu item. initView binds the views and
 * installs listeners once. onResume rebuilds the screen from the Store each time the fragment is
 * shown and, when logged in, starts a background refresh of the VIP fields that writes back to the
 * Store and redraws. onPause cancels that refresh. The shared loginClick listener is reattached to
 * tvName wherever the logged-out look is restored, because updateVip replaces tvName's listener.
 */
package com.fenneno.app.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.frame.base.ToolbarFragment;
import com.android.frame.util.Utils;
import com.android.frame.view.CircleImageView;
import com.bumptech.glide.Glide;
import com.fenneno.app.R;
import com.fenneno.app.Store;
import com.fenneno.app.activity.LoginActivity;
import com.fenneno.app.bean.UserInfo;
import com.fenneno.module.broker.BrokerOpenActivity;
import com.fenneno.module.vip.PayApi;
import com.fenneno.module.vip.PayResp;
import com.fenneno.module.vip.VipNewActivity;
import com.fenneno.module.vip.VipRenewActivity;
import com.tencent.bugly.beta.Beta;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserFragment  extends ToolbarFragment implements View.OnClickListener {


    public static String TAG = UserFragment.class.getSimpleName();

    private CircleImageView ivIcon;
    private TextView tvName;
    private TextView tvUserCollect;
    private TextView tvUserMsg;
    private LinearLayout llAddWeixin;
    private LinearLayout llTel;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private LinearLayout flUserContent;
    private TextView tvLeft;
    private Button btnKaihu;
    private TextView tvTel;
    private TextView tvLogin;
    private TextView tvKaihuInvite;
    private TextView tvVersion;
    private RelativeLayout llUserHead;
    private LinearLayout llVip;
    private TextView tvVip;
    /**
     * Holds the VIP sync started in onResume; onPause unsubscribes and clears it so a late
     * response does not update views or the Store after the fragment is paused.
     */
    private Subscription userInfoSubscription;

    @Override
    public int getMenuId() {
        return R.menu.main_user;
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_user;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View convertView, Bundle savedInstanceState) {
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvLeft = (TextView) findViewById(R.id.back);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        llUserHead = (RelativeLayout) findViewById(R.id.ll_user_head);
        ivIcon = (CircleImageView) findViewById(R.id.iv_icon);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        flUserContent = (LinearLayout) findViewById(R.id.fl_user_content);
        tvUserCollect = (TextView) findViewById(R.id.tv_user_collect);
        tvUserMsg = (TextView) findViewById(R.id.tv_user_msg);
        llAddWeixin = (LinearLayout) findViewById(R.id.ll_add_weixin);
        llTel = (LinearLayout) findViewById(R.id.ll_tel);
        tvTel = (TextView) findViewById(R.id.tv_tel);
        btnKaihu = (Button) findViewById(R.id.btn_kaihu);
        tvKaihuInvite = (TextView) findViewById(R.id.tv_kaihu_invite);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        llVip = (LinearLayout) findViewById(R.id.ll_vip);
        tvVip = (TextView) findViewById(R.id.tv_vip);
        // The version label is fixed text, not read from the installed package.
        tvVersion.setText("版本号:v1.0.9.1567");
        btnKaihu.setOnClickListener(v -> BrokerOpenActivity.Companion.start(getBaseActivity()));
        // Tapping the version label asks the upgrade library for an upgrade check.
        tvVersion.setOnClickListener(v -> Beta.checkUpgrade(true, false));
        // Returning true consumes the long press, so no ordinary click is delivered after the text
        // is copied.
        llAddWeixin.setOnLongClickListener(v -> {
            Utils.copy(getBaseActivity(), "example_wechat");
            showToast("已复制");
            return true;
        });


        // Shrink the user header as the app bar collapses
        appBarLayout.addOnOffsetChangedListener((layout, verticalOffset) -> {
            // The scale shrinks linearly with collapse: with a range of 200 and an offset of -50,
            // percentage is 0.25 and the header is drawn at 0.75; fully collapsed at -200 it
            // reaches 0.
            int maxScroll = appBarLayout.getTotalScrollRange();
            float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
            llUserHead.setScaleX(1-percentage);
            llUserHead.setScaleY(1-percentage);
            llUserHead.invalidate();
        });

        // Opens login only when checkLogin fails, so a logged-in user's tap does nothing through
        // this listener. It must be assigned before onResume, which reattaches it to tvName.
        loginClick = v -> {
            if (!Store.getStore().checkLogin(getBaseActivity())) {
                LoginActivity.Companion.start(getBaseActivity());
            }
        };

        ivIcon.setOnClickListener(loginClick);
        tvName.setOnClickListener(loginClick);
        tvLogin.setOnClickListener(loginClick);

        llTel.setOnClickListener(v -> {
            // The number is whatever tvTel currently shows; ACTION_DIAL opens the dialer prefilled
            // and does not place the call.
            Uri uri = Uri.parse("tel:" + tvTel.getText());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(uri);
            ContextCompat.startActivities(getBaseActivity(), new Intent[]{intent});
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        final UserInfo userInfo = Store.getStore().getUserInfo(getBaseActivity());
        boolean isLogin = Store.getStore().checkLogin(getBaseActivity());
        // Views are first reset to the logged-out defaults and the logged-in state is laid over
        // them, so the screen redraws correctly after a login or logout elsewhere.
        tvLogin.setVisibility(View.VISIBLE);
        llVip.setVisibility(View.GONE);
        tvVip.setText("");
        // updateVip may have pointed tvName at a VIP screen, so this restores the login action
        // until the logged-in branch decides again.
        tvName.setOnClickListener(loginClick);
        tvName.setCompoundDrawables(null, null, null, null);

        if (isLogin) {
            llVip.setVisibility(View.VISIBLE);
            // The cached VIP state is drawn at once, before the network refresh returns.
            updateVip(userInfo);
            //同步信息
            userInfoSubscription = PayApi.getService().userInfo(userInfo.access_token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(payResp -> {
                        if (payResp.isOk()) {
                            // Only the membership fields are copied into the cached record, so the
                            // token and profile are kept; the merged record is saved, then
                            // redrawn.
                            UserInfo tmpUser = (UserInfo) payResp.getMessage();
                            userInfo.leaguer = tmpUser.leaguer;
                            userInfo.end_time = tmpUser.end_time;
                            userInfo.start_time = tmpUser.start_time;
                            Store.getStore().setUserInfo(getBaseActivity(), userInfo);
                            updateVip(userInfo);
                        }
                    }, throwable -> {
                        // sync failures are ignored
                    });


            // When user_info is null while logged in, the login prompt stays visible and the name
            // and avatar are left as they were.
            if (userInfo.user_info != null) {
                tvLogin.setVisibility(View.GONE);
                UserInfo.OAuthUser user = userInfo.user_info;
                tvName.setText(user.nickname);

                // A failed avatar load shows the default user image.
                Glide.with(getBaseActivity())
                        .load(user.avatar)
                        .error(R.drawable.om_ic_user_default)
                        .into(ivIcon);
            }
        }

        // mMenu is set only in onCreateOptionsMenu; if that has not run yet, the exit item's
        // visibility is set there instead.
        if (mMenu != null) {
            MenuItem menuItem = mMenu.findItem(R.id.action_exit);
            if (menuItem != null) {
                menuItem.setVisible(isLogin);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (userInfoSubscription != null) {
            userInfoSubscription.unsubscribe();
            userInfoSubscription = null;
        }
    }

    /**
     * Picks the badge beside the name and the click target. A VIP gets drawable1, an expiry line
     * and the renew screen; anyone else gets drawable0 and the new-VIP screen. Bounds are set
     * because setCompoundDrawables draws a drawable at its current bounds.
     */
    private void updateVip(UserInfo userInfo) {
        Drawable drawable0 = getContext().getResources().getDrawable(R.drawable.ic_user_vip_0);
        Drawable drawable1 = getContext().getResources().getDrawable(R.drawable.ic_user_vip_1);
        drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());

        if (userInfo.isVip()) {
            String end_time = userInfo.end_time;
            // Only the first 10 characters of end_time are shown, so a 19-character value keeps
            // 10; a value shorter than 10 characters is shown whole.
            if (!TextUtils.isEmpty(userInfo.end_time) && userInfo.end_time.length() >= 10) {
                end_time = userInfo.end_time.substring(0, 10);
            }
            tvVip.setText("有效期至:" + end_time);
            tvName.setCompoundDrawables(null, null, drawable1, null);
            View.OnClickListener onClick = v -> VipRenewActivity.Companion.start(getBaseActivity());
            tvName.setOnClickListener(onClick);
            llVip.setOnClickListener(onClick);
        } else {
            tvName.setCompoundDrawables(null, null, drawable0, null);
            View.OnClickListener onClick = v -> VipNewActivity.Companion.start(getBaseActivity());
            tvName.setOnClickListener(onClick);
            llVip.setOnClickListener(onClick);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Kept so onResume can toggle the exit item after the menu exists.
     */
    Menu mMenu;
    View.OnClickListener loginClick;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        mMenu = menu;
        // The exit item is visible only while checkLogin succeeds.
        MenuItem menuItem = mMenu.findItem(R.id.action_exit);
        if (Store.getStore().checkLogin(getBaseActivity())) {
            menuItem.setVisible(true);
        } else {
            menuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_exit:
                // Logout redraws the same logged-out defaults as onResume, and also sets the
                // placeholder name and the default avatar; tvVip keeps its text but is hidden
                // along with llVip.
                item.setVisible(false);
                tvName.setText("未登录");
                tvLogin.setVisibility(View.VISIBLE);
                llVip.setVisibility(View.GONE);
                tvName.setOnClickListener(loginClick);
                tvName.setCompoundDrawables(null, null, null, null);
                ivIcon.setImageResource(R.drawable.om_ic_user_default);
                //清空用户登录
                UserInfo userInfo = Store.getStore().getUserInfo(getBaseActivity());
                userInfo.access_token = "";
                Store.getStore().setUserInfo(getBaseActivity(), userInfo);
                // True marks the exit item as handled; any other id is passed to the superclass.
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
