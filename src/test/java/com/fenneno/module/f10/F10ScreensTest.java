package com.fenneno.module.f10;

import com.fenneno.app.R;
import com.fenneno.module.stock.StockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class F10ScreensTest extends F10Steps {
    @Test
    public void all() throws Exception {
        StockActivity stock = f10("浦发银行", "SH600000");
        int[] ids = {R.id.tv_tab_cwbb, R.id.tv_tab_jyfx, R.id.tv_tab_gsgk, R.id.tv_tab_gbjg, R.id.tv_tab_zjl, R.id.tv_tab_gsgg, R.id.tv_tab_lhbd, R.id.tv_tab_dzjy};
        Class[] cls = {F10CaiWuBaoBiaoActivity.class, F10ZhuYinTouShiActivity.class, F10GuDongGaiKuangActivity.class, F10GuBenJieGouActivity.class,
                F10ZiBenYunZuoActivity.class, F10GongSiGaoGuanActivity.class, F10LongHuBangDanActivity.class, F10DaZongJiaoYiActivity.class};
        for (int i = 0; i < ids.length; i++) {
            android.app.Activity a = open(stock, ids[i], cls[i]);
            for (int k = 0; k < 20; k++) await(() -> true);
            System.out.println("SCREEN " + cls[i].getSimpleName() + " " + texts(a.getWindow().getDecorView()));
        }
    }
}
