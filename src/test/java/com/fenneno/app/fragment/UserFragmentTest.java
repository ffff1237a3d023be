/*
 * Tests signing in and out through the me tab, with each test starting signed out because the
 * stored token is cleared first. openLogin starts the app, opens the me tab, taps tv_login and
 * pauses the main screen. askCode types a phone number, asks for a code and reads it from
 * AppBackend. After a login, backToMain resumes the main screen so the me tab redraws for the new
 * user. Further tests exercise LoginTimer, StockApi.sign and ApiErrorHandler.DEFAULT on their own.
 */
package com.fenneno.app.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.Store;
import com.fenneno.app.activity.LoginActivity;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.bean.UserInfo;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.LoginTimer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;
import standin.AppBackend;

import static com.fenneno.app.fragment.NewsFragmentTest.start;
import static com.fenneno.app.fragment.NewsFragmentTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest extends Launch {

    MainActivity main;
    UserFragment me;

    @Before
    public void signedOut() {
        // Without this a token saved by an earlier test would start the next one signed in.
        Store.getStore().clearToken(RuntimeEnvironment.getApplication());
    }

    /** A code from the stand-in signs the phone in, and the me tab shows the user. */
    @Test
    public void phoneCodeSignsInAndTheMeTabShowsTheUser() throws Exception {
        LoginActivity login = openLogin();
        assertEquals("登录", ((TextView) login.findViewById(R.id.toolbar_title)).getText().toString());
        Button getCode = login.findViewById(R.id.bt_get_code);
        String code = askCode(login, "13812345678");
        // Right after asking, the button counts down from 60 seconds and cannot be tapped.
        assertEquals("60秒后重新获取", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        ((EditText) login.findViewById(R.id.et_pwd)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        tick(login::isFinishing);
        backToMain();

        UserInfo user = Store.getStore().getUserInfo(main);
        assertTrue(Store.getStore().checkLogin(main));
        assertEquals("cel", user.type);
        // The number shows its first three and last four digits, with the four in the middle
        // masked.
        assertEquals("138****5678", ((TextView) me.getView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, me.getView().findViewById(R.id.tv_login).getVisibility());
    }

    /** The QQ button signs in through the app's QQ path, and the me tab shows the QQ user. */
    @Test
    public void qqSignsInAndTheMeTabShowsTheUser() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_qq).performClick();
        tick(login::isFinishing);
        backToMain();
        assertEquals("qq", Store.getStore().getUserInfo(main).type);
        assertEquals("QQ用户", ((TextView) me.getView().findViewById(R.id.tv_name)).getText().toString());
    }

    /** The me tab shows the stand-in's VIP state (not VIP) and logout signs the user out. */
    @Test
    public void meTabShowsVipStateAndLogoutSignsOut() throws Exception {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_pwd)).setText(askCode(login, "13700000002"));
        login.findViewById(R.id.btn_login).performClick();
        tick(login::isFinishing);
        backToMain();
        View vip = me.getView().findViewById(R.id.ll_vip);
        assertEquals(View.VISIBLE, vip.getVisibility());
        // For a user who is not VIP the ll_vip row is visible but tv_vip is empty.
        assertEquals("", ((TextView) me.getView().findViewById(R.id.tv_vip)).getText().toString());
        assertFalse(Store.getStore().getUserInfo(main).isVip());
        me.getView().findViewById(R.id.tv_version).performClick();

        // The exit menu item signs out and resets the tab. Index 2 of getCompoundDrawables is the
        // right-hand drawable, which must be gone.
        shadowOf(main).clickMenuItem(R.id.action_exit);
        assertFalse(Store.getStore().checkLogin(main));
        assertEquals("未登录", ((TextView) me.getView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, me.getView().findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, vip.getVisibility());
        assertNull(((TextView) me.getView().findViewById(R.id.tv_name)).getCompoundDrawables()[2]);
        me.getView().findViewById(R.id.tv_name).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A wrong code shows the server's error, closes the progress and stays signed out; without a phone number no code is asked for. */
    @Test
    public void wrongCodeShowsTheErrorAndStaysSignedOut() throws Exception {
        LoginActivity login = openLogin();
        Button getCode = login.findViewById(R.id.bt_get_code);
        ((EditText) login.findViewById(R.id.et_moblie)).setText("");
        // With no phone number the tap asks for nothing, and the button keeps its normal label.
        getCode.performClick();
        tick(() -> true);
        assertEquals("获取验证码", getCode.getText().toString());

        String code = askCode(login, "13900000003");
        ((EditText) login.findViewById(R.id.et_pwd)).setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        login.findViewById(R.id.btn_login).performClick();
        tick(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Store.getStore().checkLogin(login));
        assertFalse(login.isFinishing());
        // After the error the progress dialog must be closed, and the screen stays open for
        // another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Closing the screen while the login is on its way drops its reply: nothing breaks and nobody is signed in. */
    @Test
    public void closingTheScreenDuringLoginDropsTheReply() throws Exception {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_pwd)).setText(askCode(login, "13600000004"));
        login.findViewById(R.id.btn_login).performClick();
        // Destroys the screen just after the login request goes out. The real-time sleep lets the
        // reply arrive, and running the looper delivers it; it must not sign anyone in.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(login);
        Thread.sleep(500);
        tick(() -> true);
        assertFalse(Store.getStore().checkLogin(main));
    }

    /** The countdown shows the seconds left, then gives the button back. */
    @Test
    public void timerCountsDownThenRestoresTheButton() {
        TextView button = new TextView(RuntimeEnvironment.getApplication());
        // A two-second timer; each run() updates the button once, and the third run gives it back.
        LoginTimer timer = new LoginTimer(2, new Handler(Looper.getMainLooper()), button);
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            timer.run();
            tick(() -> true);
            // " (off)" marks a button that is not clickable.
            shown[i] = button.getText() + (button.isClickable() ? "" : " (off)");
        }
        assertEquals("2秒后重新获取 (off)", shown[0]);
        assertEquals("1秒后重新获取 (off)", shown[1]);
        assertEquals("获取验证码", shown[2]);
    }

    /** Signed requests: HMAC-SHA1 keyed with the data's length and the session salt, in hex. A 403 drops the token, other errors keep it. */
    @Test
    public void signatureAndRejectedToken() {
        // The signature of a known body and salt must equal this fixed hex digest.
        assertEquals("f2279bce1ba9b08db00164cd53c14ee74ae303dd", StockApi.sign("{\"cel\":\"13800138000\"}", "5a1f"));

        UserInfo user = new UserInfo();
        user.access_token = "t";
        Store.getStore().setUserInfo(RuntimeEnvironment.getApplication(), user);
        // A 500 leaves the token in place; the 403 below removes it.
        ApiErrorHandler.DEFAULT.call(new HttpException(Response.error(500, ResponseBody.create(MediaType.parse("text/plain"), ""))));
        assertTrue(Store.getStore().checkLogin(RuntimeEnvironment.getApplication()));
        ApiErrorHandler.DEFAULT.call(new HttpException(Response.error(403, ResponseBody.create(MediaType.parse("text/plain"), ""))));
        assertFalse(Store.getStore().checkLogin(RuntimeEnvironment.getApplication()));
    }

    /** From the start: the me tab, then a tap on "log in". */
    LoginActivity openLogin() throws Exception {
        main = start();
        ((RadioGroup) main.findViewById(R.id.rg_tab)).getChildAt(4).performClick();
        tick(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UserFragment);
        me = (UserFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        me.getView().findViewById(R.id.tv_login).performClick();
        LoginActivity login = Launch.next(main, LoginActivity.class);
        // Pauses the main screen, since the login screen now covers it; backToMain resumes it
        // later.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Waits until the login screen's views are in before any test types into them.
        tick(() -> login.findViewById(R.id.et_moblie) != null);
        return login;
    }

    /** Asks for a code for the phone; returns the code the stand-in sent (what the SMS carries). */
    static String askCode(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.et_moblie)).setText(phone);
        login.findViewById(R.id.bt_get_code).performClick();
        // Waits both for the code to be issued and for the success toast, so the caller gets a
        // code the screen already knows was sent.
        tick(() -> AppBackend.codeFor(phone) != null && "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        return AppBackend.codeFor(phone);
    }

    /** The login screen closed: MainActivity is in front again. */
    void backToMain() {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The me tab refreshes from the store on resume, so its views are read only once it is
        // resumed.
        tick(me::isResumed);
    }
}
