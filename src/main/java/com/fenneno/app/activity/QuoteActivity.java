/*
 * Hosts one quote fragment chosen by the type id passed in the launch intent, with the given title
 * shown in the toolbar.
 */
package com.fenneno.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.frame.base.ToolbarActivity;
import com.fenneno.app.R;
import com.fenneno.app.fragment.QuoteListFragment;
import com.fenneno.app.fragment.QuoteOtherFragment;

public class QuoteActivity extends ToolbarActivity {

    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    public static void start(Context context, int type, CharSequence title) {
        Intent intent = new Intent();
        intent.setClass(context, QuoteActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    int type;
    String title;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type defaults to tv_quote_cn_hy, which selects QuoteOtherFragment below.
        type = getIntent().getIntExtra("type", R.id.tv_quote_cn_hy);
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.activity_quote);
        setTitle(title);
        // The type is a view id from the launching screen. Each listed id maps to
        // QuoteListFragment or QuoteOtherFragment, and any other id leaves the content area empty.
        // Both fragments receive the same type and title.
        switch (type) {
            case R.id.tv_quote_cn_zdf:
            case R.id.row_today:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, QuoteListFragment.newInstance(type, title)).commit();
                break;
            case R.id.tv_quote_cn_hy:
            case R.id.tv_quote_cn_gn:
            case R.id.lvc_rmb:
            case R.id.lvc_fzzf:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, QuoteOtherFragment.newInstance(type, title)).commit();
                break;
            case R.id.tv_quote_cn_gn_5min:
            case R.id.tv_quote_cn_hy_5min:
            case R.id.tv_quote_hk:
            case R.id.tv_quote_us_zhonggai:
            case R.id.tv_quote_us_tech:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, QuoteListFragment.newInstance(type, title)).commit();
                break;
        }
    }
}
