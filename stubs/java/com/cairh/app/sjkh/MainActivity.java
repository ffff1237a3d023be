// Stand-in for the CRH (cairh) account-opening SDK's com.cairh.app.sjkh.MainActivity (vendor library, not served
// by any registry). The real screen runs the broker's account-opening flow; this one shows what it was started with.
package com.cairh.app.sjkh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The account-opening screen. It is started with CRHParam extras (and may carry a URL as the
 * intent data); it shows the URL and those extras, one per line.
 */
public class MainActivity extends Activity {

    /** The extras the screen reads, by their key. */
    public enum CRHParam {
        TYPE("type"), CHANNEL("channel"), IS_SHOW_CLOSE_TIP("isShowCloseTip");

        private final String mName;

        CRHParam(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        StringBuilder text = new StringBuilder();
        if (intent.getDataString() != null) {
            text.append(intent.getDataString()).append('\n');
        }
        Bundle extras = intent.getExtras();
        for (CRHParam param : CRHParam.values()) {
            if (extras != null && extras.containsKey(param.getName())) {
                text.append(param.getName()).append(": ").append(extras.get(param.getName())).append('\n');
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
