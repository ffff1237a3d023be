package com.fenneno.module.vip;

import android.app.Application;
import android.widget.TextView;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.Store;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.bean.UserInfo;
import com.fenneno.app.net.StockApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppBackend;

@RunWith(RobolectricTestRunner.class)
public class VipTest extends Launch {

    static void signIn(Application app, String phone) {
        StockApi.defaultService(app).sendCode(phone).toBlocking().first();
        UserInfo user = StockApi.defaultService(app).loginMobile(phone, AppBackend.codeFor(phone)).toBlocking().first().getData();
        user.mobile = phone;
        user.nickname = phone;
        Store.getStore().setUserInfo(app, user);
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = Launch.main();
        signIn(main.getApplication(), "13800000001");
        main.findViewById(R.id.tab_user).performClick();
        Launch.until(() -> main.findViewById(R.id.ll_vip) != null && main.findViewById(R.id.ll_vip).isShown());
        main.findViewById(R.id.ll_vip).performClick();
        VipNewActivity vipNew = Launch.next(main, VipNewActivity.class);
        vipNew.findViewById(R.id.btn_pay).performClick();
        VipPayActivity pay = Launch.next(vipNew, VipPayActivity.class);
        ((android.view.ViewGroup) pay.findViewById(R.id.ll_tab)).getChildAt(1).performClick();
        System.out.println("PRICE " + ((TextView) pay.findViewById(R.id.tv_price)).getText());
        pay.findViewById(R.id.btn_pay).performClick();
        long t = System.currentTimeMillis();
        try {
            Launch.until(() -> ShadowToast.getLatestToast() != null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " after " + (System.currentTimeMillis() - t));
    }
}
