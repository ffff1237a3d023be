/*
 * Abstract base for the app's screens that adds nothing to ToolbarActivity.
 */
package com.fenneno.app.activity;

import com.android.frame.base.ToolbarActivity;

@SuppressWarnings("unchecked")
public abstract class AbsActivity extends ToolbarActivity {
}
