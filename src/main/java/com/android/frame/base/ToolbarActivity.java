package com.android.frame.base;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.frame.R;

/**
 * Activity whose content layout carries an R.id.toolbar Toolbar: it becomes the action bar, and
 * titles go into its R.id.toolbar_title TextView instead of the action bar's own title.
 */
public abstract class ToolbarActivity extends BaseActivity {

    private Toolbar toolbar;

    /**
     * Zero means no options menu.
     */
    public int getMenuId() {
        return 0;
    }

    /**
     * Zero leaves the toolbar title text unchanged.
     */
    public int getTitleId() {
        return 0;
    }

    public boolean getDisplayHomeAsUpEnabled() {
        return false;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initToolbar();
    }

    /**
     * Without an R.id.toolbar view the toolbar stays null and titles only reach the activity.
     */
    private void initToolbar() {
        View v = findViewById(R.id.toolbar);
        if (!(v instanceof Toolbar)) {
            return;
        }
        toolbar = (Toolbar) v;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Only the toolbar_title TextView shows the title.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(getDisplayHomeAsUpEnabled());
        }
        if (getTitleId() != 0) {
            setTitle(getTitleId());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolbar != null) {
            TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            if (tvTitle != null && title != null) {
                tvTitle.setText(title);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getMenuId() != 0) {
            getMenuInflater().inflate(getMenuId(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
