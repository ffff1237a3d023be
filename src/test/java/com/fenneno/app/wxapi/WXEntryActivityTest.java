/*
 * Drives WeChat sign-in end to end. A signed-out user reaches LoginActivity through the fifth
 * bottom tab and picks WeChat. The test then posts an auth answer through the SDK's MMessageActV2
 * channel. WXEntryActivity receives the answer, closes and starts LoginActivity, which finishes
 * once the user is stored.
 */
package com.fenneno.app.wxapi;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.Store;
import com.fenneno.app.activity.LoginActivity;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.bean.UserInfo;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fenneno.app.fragment.NewsFragmentTest.start;
import static com.fenneno.app.fragment.NewsFragmentTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends Launch {

    /** WeChat's answer reaches WXEntryActivity through the SDK, and LoginActivity signs in with its code. */
    @Test
    public void weChatAnswerSignsInThroughLoginWeixin() throws Exception {
        // Clearing the token starts the test signed out, so the user tab offers tv_login.
        Store.getStore().clearToken(RuntimeEnvironment.getApplication());
        MainActivity main = start();
        ((RadioGroup) main.findViewById(R.id.rg_tab)).getChildAt(4).performClick();
        tick(() -> main.findViewById(R.id.tv_login) != null);
        main.findViewById(R.id.tv_login).performClick();
        LoginActivity login = Launch.next(main, LoginActivity.class);
        tick(() -> login.findViewById(R.id.tv_weixin) != null);
        login.findViewById(R.id.tv_weixin).performClick();

        // What WeChat sends back once the user agrees: the auth answer, through the SDK's own channel.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-auth-0123";
        resp.state = "wechat_sdk_demo_test";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The answer is aimed at this app's package and carries its WeChat app id, and
        // WXEntryActivity is the next screen to start.
        args.targetPkgName = main.getPackageName();
        args.content = "weixin://sendresp?appid=" + Store.WEECHAT_APP_ID;
        args.bundle = bundle;
        MMessageActV2.send(login, args);

        WXEntryActivity entry = Launch.next(login, WXEntryActivity.class);
        // WXEntryActivity finishes right after passing the answer on.
        assertTrue(entry.isFinishing());
        LoginActivity answered = Launch.next(entry, LoginActivity.class);
        // Sign-in completes after the answer arrives, so the test waits for LoginActivity to
        // finish before it reads the stored user.
        tick(answered::isFinishing);
        UserInfo user = Store.getStore().getUserInfo(main);
        assertTrue(Store.getStore().checkLogin(main));
        assertEquals("wx", user.type);
        // The stored id is the auth code prefixed with wx:.
        assertEquals("wx:wx-auth-0123", user.id);
        assertEquals("微信用户", user.user_info.nickname);
    }
}
