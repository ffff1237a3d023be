package com.fenneno.app.fragment;

import android.view.View;

import com.fenneno.module.f10.F10Steps;
import com.fenneno.module.stock.StockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class F10FragmentTest extends F10Steps {
    @Test
    public void summary() throws Exception {
        StockActivity stock = f10("浦发银行", "SH600000");
        View v = fragment(stock).getView();
        await(() -> !"--".equals(texts(v).get(texts(v).indexOf("公司名称") + 1)));
        System.out.println("TEXTS " + texts(v));
        System.out.println("SI " + standIn("ziliao/SH600000.json"));
    }
}
