/*
 * Keeps an eagerly built, process-wide list of activities plus a current one. add appends an
 * activity and makes it current, while remove only drops it from the list, so the current
 * reference can outlive removal. finish and exit call finish on listed activities.
 */
package com.android.frame.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityHelper {

    private static ActivityHelper sHelper = new ActivityHelper();
    private Activity curActivity;
    private List<Activity> activities;

    private ActivityHelper() {
        activities = new ArrayList<Activity>();
    }

    public static ActivityHelper getHelper() {

        return sHelper;
    }
    
    public Activity getCurActivity() {
        return curActivity;
    }
    
    public void setCurrent(Activity curAct){
    	this.curActivity = curAct;
    }

    public void add(Activity act) {
        activities.add(act);
        curActivity = act;
    }

    public void remove(Activity act) {
        activities.remove(act);
    }

    /**
     * Only the first activity whose exact class equals desAct is finished, so subclasses don't
     * match.
     */
    public void finish(Class desAct) {
        for (Activity act : activities) {
            if (act.getClass().equals(desAct)) {
                act.finish();
                break;
            }
        }
    }

    public void exit() {
        // Finishing does not shrink the list; entries leave it only through remove.
        for (Activity act : activities) {
            act.finish();
        }
    }
}
