package com.fenneno.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.android.frame.base.BackHandledInterface;
import com.fenneno.app.R;
import com.fenneno.app.fragment.TabNewsFragment;
import com.fenneno.app.fragment.UserFragment;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.module.broker.TradeFragment;
import com.fenneno.module.quote.QuoteFragment;
import com.fenneno.module.userstock.TabUserStockFragment;

/**
 * Home screen: my stocks, quotes, trade, news and me, one tab each in the bottom bar. The selected
 * tab's fragment is shown in R.id.container; the five instances live as long as this activity,
 * so a tab keeps its fragment when the user comes back to it.
 */
public class MainActivity extends AbsActivity {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Position of the trade tab in the bottom bar and in fragments.
     */
    static final int TAB_TRADE = 2;

    final Fragment[] fragments = {
            new TabUserStockFragment(),
            new QuoteFragment(),
            new TradeFragment(),
            new TabNewsFragment(),
            new UserFragment()
    };

    RadioGroup rgTab;

    /**
     * Index of the tab whose fragment is in R.id.container, -1 before the first.
     */
    int shown = -1;

    /**
     * Opens the trade tab with a trade of obj (e.g. SH600000) in the given mode: 1 buy, 2 sell, 3
     * cancel. An existing MainActivity is brought back to the front and gets the request in
     * onNewIntent.
     */
    public static void startTrade(Activity ctx, String obj, int mode) {
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("obj", obj);
        intent.putExtra("mode", mode);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState != null) {
            for (int i = 0; i < fragments.length; i++) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
                if (restored != null) {
                    fragments[i] = restored;
                    if (!restored.isDetached()) {
                        shown = i;
                    }
                }
            }
        }

        rgTab = (RadioGroup) findViewById(R.id.rg_tab);
        rgTab.setOnCheckedChangeListener((group, checkedId) -> select(group.indexOfChild(group.findViewById(checkedId))));

        if (!handleTrade(getIntent())) {
            rgTab.check(rgTab.getChildAt(0).getId());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleTrade(intent);
    }

    /**
     * With a stock in the intent, hands its code and the mode to the trade fragment and shows the
     * trade tab. TradeFragment reads them when it resumes. Returns false without a stock.
     */
    boolean handleTrade(Intent intent) {
        String obj = intent.getStringExtra("obj");
        if (obj == null) {
            return false;
        }
        ((TradeFragment) fragments[TAB_TRADE]).setArgs(StockUtil.noPrefixCode(obj), intent.getIntExtra("mode", TradeFragment.MODE_TRADE));
        rgTab.check(rgTab.getChildAt(TAB_TRADE).getId());
        return true;
    }

    /**
     * Detaches the shown tab and attaches the chosen one, as a tab host does: each keeps its state
     * and rebuilds its view, with its own toolbar, when it comes back.
     */
    void select(int index) {
        if (index == shown) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (shown >= 0) {
            ft.detach(fragments[shown]);
        }
        if (fragments[index].isDetached()) {
            ft.attach(fragments[index]);
        } else {
            ft.add(R.id.container, fragments[index], String.valueOf(index));
        }
        ft.commit();
        shown = index;
    }

    /**
     * The shown fragment gets the back press first; if it does not handle it, the activity does.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof BackHandledInterface && ((BackHandledInterface) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
