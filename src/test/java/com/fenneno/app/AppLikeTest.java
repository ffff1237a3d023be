/*
 * Starts the app through Launch.main. It then checks the state that start left in Tinker and in
 * Beta's static upgrade fields.
 */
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

    /** At start AppLike installs Tinker and gives Bugly its upgrade settings: its dialog, the timing, only on MainActivity. */
    @Test
    public void startSetsTheUpgradeSettings() throws Exception {
        Launch.main();
        assertTrue(Tinker.isTinkerInstalled());
        assertTrue(Tinker.with(AppLike.getLike().getApplication()).isTinkerEnabled());
        // Beta's fields are static, so they still hold what application start set: 60000L ms is
        // one minute and 1000L ms is one second.
        assertEquals(R.layout.upgrade_dialog, Beta.upgradeDialogLayoutId);
        assertEquals(60000L, Beta.upgradeCheckPeriod);
        assertEquals(1000L, Beta.initDelay);
        assertTrue(Beta.autoCheckUpgrade);
        assertTrue(Beta.canShowUpgradeActs.contains(MainActivity.class));
    }
}
