package com.fenneno.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.android.frame.base.BackHandledInterface;
import com.android.frame.util.Trace;
import com.fenneno.app.R;
import com.fenneno.app.fragment.TabNewsFragment;
import com.fenneno.app.fragment.UserFragment;
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.module.broker.TradeFragment;
import com.fenneno.module.quote.QuoteFragment;
import com.fenneno.module.userstock.TabUserStockFragment;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Home screen: my stocks, quotes, trade, news and me, one tab each in the bottom bar. The selected
 * tab's fragment is swapped into R.id.container; the five instances live as long as this
 * activity, so a tab keeps its fragment when the user comes back to it.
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

        rgTab = (RadioGroup) findViewById(R.id.rg_tab);
        rgTab.setOnCheckedChangeListener((group, checkedId) -> select(group.indexOfChild(group.findViewById(checkedId))));

        // The server config may hide trading; the trade tab then stays out of the bar.
        StockApi.getApi(getApplication()).getConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appConfig -> rgTab.getChildAt(TAB_TRADE).setVisibility(appConfig.cfg.hideTrade ? View.GONE : View.VISIBLE),
                        throwable -> Trace.e(throwable));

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

    void select(int index) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragments[index]).commit();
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
