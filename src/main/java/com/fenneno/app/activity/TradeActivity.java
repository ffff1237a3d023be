/*
 * Hosts one TradeFragment whose arguments are the launch intent's extras plus showBack=true. One
 * start method stores the unprefixed code under "obj" with an isFramStock flag. The other stores
 * the code under "code" and the caller's class under "from". A later intent is merged into the
 * existing fragment's arguments. Back navigation reopens the stock screen when isFramStock is set.
 */
package com.fenneno.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.bravanor.module.trade.TradeFragment;
import com.fenneno.app.R;
import com.fenneno.app.utils.StockUtil;

/**
 * 交易Activity
 */
public class TradeActivity extends AbsActivity {

    public final static String TAG = TradeActivity.class.getSimpleName();

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * onBackPressed reads the name and unprefixed obj stored here to reopen the stock screen,
     * restoring the prefix with withPrefixCode.
     */
    public static void startByStock(StockActivity context, String name, String code, int type) {
        Intent intent = new Intent();
        intent.setClass(context, TradeActivity.class);
        intent.putExtra("obj", StockUtil.noPrefixCode(code));
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        intent.putExtra("isFramStock", true);
        context.startActivity(intent);
    }

    public static void start(Activity context, String code, int type) {
        Intent intent = new Intent();
        intent.setClass(context, TradeActivity.class);
        intent.putExtra("code", StockUtil.noPrefixCode(code));
        intent.putExtra("type", type);
        intent.putExtra("from", context.getClass());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // A null bundle would fail on putBoolean. Both start methods add extras, so this holds
        // when launched through them.
        Bundle bundle = getIntent().getExtras();
        bundle.putBoolean("showBack", true);
        TradeFragment tradeFragment = new TradeFragment();
        tradeFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, tradeFragment, TAG).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        bundle.putBoolean("showBack", true);
        FragmentManager fm = getSupportFragmentManager();
        // Finds the fragment by the TAG used in onCreate and merges the new extras into its
        // arguments. Keys in the new intent overwrite old values, and other keys are kept.
        TradeFragment tradeFragment = (TradeFragment) fm.findFragmentByTag(TAG);
        Bundle destBundle = tradeFragment.getArguments();
        if (destBundle != null) {
            destBundle.putAll(bundle);
            bundle.putBoolean("showBack", true);
        }
    }

    @Override
    public void onBackPressed() {
        // getBoolean returns false when the key is missing, as with start. getIntent() still
        // returns the launch intent, because onNewIntent does not call setIntent.
        boolean isFramStock = getIntent().getExtras().getBoolean("isFramStock");
        if (isFramStock) {
            String name = getIntent().getStringExtra("name");
            String obj = getIntent().getStringExtra("obj");
            StockActivity.start(this, name, StockUtil.withPrefixCode(obj));
        } else {
            super.onBackPressed();
        }
    }
}
