/*
 * Fragment base that subclasses configure by overriding getMenuId, getTitleId and
 * getDisplayHomeAsUpEnabled, where zero means no menu or title. When its view is created it finds
 * a toolbar there, installs it as the activity's support action bar with the built-in title
 * hidden, and writes the title into a toolbar_title text view. onCreate turns on the options menu
 * only for a nonzero menu id. Each onStart reapplies the title and the Up button setting.
 */
package com.android.frame.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.android.frame.R;

public abstract class ToolbarFragment extends BaseFragment implements BackHandledInterface {
    /**
     * Stays null until initToolbar finds a view with id toolbar; both setTitle overloads do
     * nothing while it is null.
     */
    private Toolbar toolbar;
    public int getMenuId() {
        return 0;
    }
    public int getTitleId() {
        return 0;
    }
    public boolean getDisplayHomeAsUpEnabled() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getMenuId() != 0) {
            setHasOptionsMenu(true);
        }else{
            setHasOptionsMenu(false);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initToolbar(view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu so only this fragment's menu resource appears.
        menu.clear();
        if (getMenuId() != 0) {
            inflater.inflate(getMenuId(), menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(getTitleId());
        setDisplayHomeAsUpEnabled(getDisplayHomeAsUpEnabled());
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        // Show the Up button in the action bar.
        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }

    }

    protected void setTitle(int resId) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            // A zero resource id leaves the current title text unchanged.
            if (title != null && resId != 0) {
                title.setText(resId);
            }
        }
    }

    protected void setTitle(CharSequence resStr) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            if (title != null && resStr != null) {
                title.setText(resStr);
            }
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void initToolbar(View v) {
        // Returning here keeps any toolbar found by an earlier call.
        if (v == null || v.findViewById(R.id.toolbar) == null) {
            return;
        }
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        if (toolbar != null) {
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            if (title != null) {
                if(getTitleId()!=0)
                    title.setText(getTitleId());
            }
            getBaseActivity().setSupportActionBar(toolbar);
            // Hides the action bar's own title so only the toolbar_title text view shows one.
            getBaseActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

    }

}
