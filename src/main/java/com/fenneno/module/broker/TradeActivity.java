/*
 * Hosts a TradeFragment that receives the launching intent's extras plus showBack set to true.
 * Both start helpers strip the code's prefix. startByStock also adds the name and an isFramStock
 * flag, while start adds the caller's class under "from". Back returns to StockActivity when
 * isFramStock was set.
 */
package com.fenneno.module.broker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.fenneno.app.R;
import com.fenneno.app.activity.AbsActivity;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.module.stock.StockActivity;

public class TradeActivity extends AbsActivity {

    public static final String TAG = TradeActivity.class.getSimpleName();

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    public static void startByStock(StockActivity context, String name, String code, int type) {
        Intent intent = new Intent();
        intent.setClass(context, TradeActivity.class);
        intent.putExtra("obj", StockUtil.noPrefixCode(code));
        intent.putExtra("name", name);
        intent.putExtra("mode", type);
        intent.putExtra("isFramStock", true);
        context.startActivity(intent);
    }

    public static void start(Activity context, String code, int type) {
        Intent intent = new Intent();
        intent.setClass(context, TradeActivity.class);
        intent.putExtra("obj", StockUtil.noPrefixCode(code));
        intent.putExtra("mode", type);
        // The caller's Class is stored as a Serializable extra.
        intent.putExtra("from", context.getClass());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        Bundle bundle = getIntent().getExtras();
        bundle.putBoolean("showBack", true);
        TradeFragment fragment = new TradeFragment();
        fragment.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        // Tagging the fragment with TAG lets onNewIntent find this same fragment later.
        manager.beginTransaction().replace(service.dzh.R.id.container, fragment, TAG).commit();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();

        bundle.putBoolean("showBack", true);

        FragmentManager manager = getSupportFragmentManager();
        TradeFragment fragment = (TradeFragment) manager.findFragmentByTag(TAG);

        Bundle args = fragment.getArguments();
        if (args != null) {
            // The fragment is not recreated; the new keys are merged into its existing arguments,
            // overwriting any keys with the same name.
            args.putAll(bundle);
            bundle.putBoolean("showBack", true);
        }
    }

    @Override
    public void onBackPressed() {
        //判断是否从Stock页面进来的
        boolean isFramStock = getIntent().getExtras().getBoolean("isFramStock");
        // getIntent still returns the launching intent, because onNewIntent does not call
        // setIntent, so this check and the name and code read below come from the first launch.
        if (isFramStock) {
            String name = getIntent().getStringExtra("name");
            String obj = getIntent().getStringExtra("obj");

            // The stored code had its prefix removed, so withPrefixCode restores it before the
            // stock page is reopened; super is not called on this path.
            StockActivity.start(this, name, StockUtil.withPrefixCode(obj));
        }else{
            super.onBackPressed();
        }
    }
}
