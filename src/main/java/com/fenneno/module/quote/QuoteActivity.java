/*
 * Opens one quote list screen chosen by an int id. start() puts the id and a title into the
 * launching Intent, and onCreate reads them back, sets the toolbar title and places the fragment
 * matching the id into R.id.fragment_container. The id values are view ids of the entries that
 * launch this screen; QuoteChgFragment, for example, passes the id of the TextView that was
 * clicked.
 */
package com.fenneno.module.quote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.frame.base.ToolbarActivity;
import com.fenneno.app.R;

public class QuoteActivity extends ToolbarActivity {

    int type;
    String title;

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * The extra keys "type" and "title" must match the ones onCreate reads.
     */
    public static void start(Context context, int type, CharSequence title) {
        Intent intent = new Intent();
        intent.setClass(context, QuoteActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "type" extra the default is tv_quote_cn_gn, which falls into the
        // QuoteOtherFragment branch below.
        type = getIntent().getIntExtra("type", R.id.tv_quote_cn_gn);
        // The title is put as a CharSequence and read back as one, then kept as plain text.
        CharSequence titleExtra = getIntent().getCharSequenceExtra("title");
        title = titleExtra == null ? null : titleExtra.toString();

        setContentView(R.layout.activity_quote);
        setTitle(title);

        // An id not listed in any case adds no fragment, which leaves the container empty. The
        // replace runs on every onCreate, including when the activity is re-created.
        switch (type) {
            case R.id.tv_quote_cn_zdf:
            case R.id.tv_quote_cn_zf5min:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, QuoteListFragment.newInstance(type, title)).commit();
                break;
            case R.id.tv_quote_cn_hy:
            case R.id.tv_quote_cn_gn:
            case R.id.tv_quote_cn_gn_5min:
            case R.id.tv_quote_cn_hy_5min:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, QuoteOtherFragment.newInstance(type, title)).commit();
                break;
            case R.id.tv_quote_hk:
            case R.id.tv_quote_hk_ah:
            case R.id.tv_quote_us_zhonggai:
            case R.id.tv_quote_us_tech:
            case R.id.tv_quote_us_daozhi:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, QuoteListFragment.newInstance(type, title)).commit();
                break;
        }
    }
}
