/*
 * Shows a message, passed in as an Intent extra, both as a system notification and on its own
 * screen with an OK button. Callers build the launch Intent with make, which stores the "type" and
 * "data" extras that onCreate reads back. Tapping the notification opens NewStockActivity.
 * Pressing OK closes this screen and, when type is 1, also opens NewStockActivity.
 */
package com.fenneno.app.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.TextView;

import com.fenneno.app.R;

public class AlertActivity extends Activity {
    /**
     * 使用该方法获取Intent
     */
    public static Intent make(Context ctx, int type, String data) {
        Intent intent = new Intent(ctx, AlertActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("data", data);
        // FLAG_ACTIVITY_NEW_TASK lets the Intent be started from a non-Activity context such as a
        // service or receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = getIntent().getStringExtra("data");
        setContentView(R.layout.activity_alert);
        // A missing "type" extra reads as 0, so OK then only closes the screen.
        final int type = getIntent().getIntExtra("type", 0);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code 0
        // before building this one.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentIntent(
                                PendingIntent.getActivity(this, 0,
                                        new Intent(this, NewStockActivity.class), PendingIntent.FLAG_CANCEL_CURRENT))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("新股提醒")
                        .setContentText(msg)
                        .setDefaults(Notification.DEFAULT_ALL);
        Notification notification = mBuilder.build();
        // The fixed id 0 makes each new alert replace the previous notification instead of
        // stacking.
        mNotificationManager.notify(0, notification);
        TextView tv = (TextView) findViewById(R.id.msg);
        tv.setText(msg);
        TextView btn = (TextView) findViewById(R.id.ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // type is final so the click listener can capture it; only the value 1 leads on to
                // NewStockActivity.
                if (type == 1) {
                    startActivity(new Intent(AlertActivity.this, NewStockActivity.class));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
