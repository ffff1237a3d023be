package com.fenneno.app;

import com.fenneno.app.activity.MainActivity;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.lib.tinker.Tinker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLikeTest extends Launch {

    /** Job 31: at start AppLike installs Tinker and gives Bugly its upgrade settings: its dialog, the timing, only on MainActivity. */
    @Test
    public void startSetsTheUpgradeSettings() throws Exception {
        Launch.main();
        assertTrue(Tinker.isTinkerInstalled());
        System.out.println("TINKER enabled=" + Tinker.with(AppLike.getLike().getApplication()).isTinkerEnabled());
        assertEquals(R.layout.upgrade_dialog, Beta.upgradeDialogLayoutId);
        assertEquals(60000L, Beta.upgradeCheckPeriod);
        assertEquals(1000L, Beta.initDelay);
        assertTrue(Beta.autoCheckUpgrade);
        assertTrue(Beta.canShowUpgradeActs.contains(MainActivity.class));
        MainActivity main = (MainActivity) org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.RadioGroup) main.findViewById(R.id.rg_tab)).getChildAt(4).performClick();
        Launch.until(() -> main.findViewById(R.id.tv_version) != null);
        main.findViewById(R.id.tv_version).performClick();
        for (int i = 0; i < 20; i++) { Launch.until(() -> true); Thread.sleep(200); }
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + org.robolectric.shadows.ShadowToast.shownToastCount());
    }
}
