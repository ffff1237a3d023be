package com.solvator.video.sdk;

import android.content.Intent;
import android.widget.TextView;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.activity.MainActivity;
import com.pingan.paphone.GlobalConstants;
import com.pingan.paphone.VideoActivity;
import com.pingan.paphone.VideoActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.VideoServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PAKHVideoSdkTest extends Launch {

    /** Passes the channel check for the channel (the FAT config is fetched), then opens the video. */
    static void open(MainActivity main, String channel, String user) {
        boolean[] passed = {false};
        PAKHVideoSdk.setEnv(PAKHVideoSdk.FAT);
        PAKHVideoSdk.checkChannel(main, channel, user, new PAKHVideoSdk.CheckChannelCallback() {
            public void checkPassed() { passed[0] = true; }
            public void checkFailed() { }
        });
        Launch.until(() -> passed[0]);
        PAKHVideoSdk.openVideo(main, new Intent().putExtra("userId", user), 1);
    }

    /** The video screen opens and shows the customer's place in the stand-in's queue. */
    @Test
    public void videoScreenShowsQueuePosition() throws Exception {
        MainActivity main = Launch.main();
        open(main, "8001", "u-video");
        VideoActivity video = Launch.next(main, VideoActivity.class);
        TextView queue = (TextView) video.findViewById(R.id.tv_pakh_queue);
        Launch.until(() -> queue.getText().toString().contains("第"));
        assertEquals("排队中，您当前排在第" + (VideoServer.queue("8001").indexOf("u-video") + 1) + "位",
                queue.getText().toString());
    }

    /** The served config's serviceUrlType picks the screen: "1" the new queue; "0" or a refused channel the old one. */
    @Test
    public void servedServiceTypeChoosesTheScreen() throws Exception {
        MainActivity main = Launch.main();
        String[][] cases = {{"8002", VideoActivityNew.class.getName()}, {"8001", VideoActivity.class.getName()},
                {"8009", VideoActivity.class.getName()}};
        for (String[] c : cases) {
            open(main, c[0], "u-type");
            Intent started = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(c[0], c[1], started.getComponent().getClassName());
            assertEquals(c[0], started.getStringExtra("ownerId"));
        }
    }

    /** The open platform's check, signed with the app secret, passes only the channels the app may use (kept for a day). */
    @Test
    public void openPlatformCheckPassesOnlyAllowedChannels() throws Exception {
        MainActivity main = Launch.main();
        PAKHVideoSdk.setEnv(PAKHVideoSdk.FAT);
        String[] ids = {"8001", "8003"};
        for (String id : ids) {
            Boolean[] passed = {null};
            PAKHVideoSdk.checkChannel(main, GlobalConstants.OPENACC_APP_ID_FAT, "u-check", id, ids, "com.fenneno.app",
                    new PAKHVideoSdk.CheckChannelCallback() {
                        public void checkPassed() { passed[0] = true; }
                        public void checkFailed() { passed[0] = false; }
                    });
            Launch.until(() -> passed[0] != null);
            assertEquals(id, "8001".equals(id), passed[0]);
        }
    }
}
