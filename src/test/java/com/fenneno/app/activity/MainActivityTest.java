/*
 * Launches the app through Launch.main and checks that the launcher stored the default stock
 * codes, in order. It then clicks each bottom tab and checks which fragment class fills
 * R.id.container.
 */
package com.fenneno.app.activity;

import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.Store;
import com.fenneno.app.fragment.TabNewsFragment;
import com.fenneno.app.fragment.UserFragment;
import com.fenneno.module.broker.TradeFragment;
import com.fenneno.module.quote.QuoteFragment;
import com.fenneno.module.userstock.TabUserStockFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Launch {

    /** The launcher stores the stand-in's default stocks, then MainActivity shows its five tabs. */
    @Test
    public void launcherOpensMainWithItsFiveTabs() throws Exception {
        MainActivity main = Launch.main();
        // The stored codes are copied into an ArrayList so that assertEquals also checks their
        // order, whatever collection getStocksDefault returns.
        assertEquals(Arrays.asList("SH000001", "SH600000", "SZ000001", "SH600519", "SZ300750"),
                new ArrayList<>(Store.getStore().getStocksDefault(main)));

        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_tab);
        Class<?>[] shown = {TabUserStockFragment.class, QuoteFragment.class, TradeFragment.class,
                TabNewsFragment.class, UserFragment.class};
        // Walks from the last tab back to the first, so each click after the first moves away from
        // the tab checked before it, and the first tab is checked last.
        for (int i = shown.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            // until(() -> true) idles the main looper once, which lets the fragment transaction
            // commit before the fragment is looked up.
            Launch.until(() -> true);
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(shown[i], f.getClass());
        }
    }
}
