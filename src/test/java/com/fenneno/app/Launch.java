package com.fenneno.app;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.android.frame.util.BusProvider;
import com.fenneno.app.activity.FlashActivity;
import com.fenneno.app.activity.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import service.dzh.DzhClient;
import standin.StandIn;

/**
 * The host's part, shared by Start and the tests: the stand-in server up, then the app started as
 * Android starts it (App and AppLike, the launcher FlashActivity, the MainActivity it opens).
 */
public class Launch {

    /** Before Robolectric creates the application, whose AppLike already fetches the config. */
    @BeforeClass
    public static void standIn() throws Exception {
        StandIn.start();
    }

    /** The quote socket services FlashActivity starts (once for each start in a test), while they run. */
    static final List<ServiceController<DzhClient>> dzh = new ArrayList<>();

    /**
     * Closes the quote sockets, lets answers still on their way from worker threads reach the main
     * looper while the app is there (not in the next test's set-up), and empties the bus:
     * EventBus.getDefault() outlives a test.
     */
    @After
    public void stopServices() throws InterruptedException {
        for (ServiceController<DzhClient> service : dzh) service.destroy();
        dzh.clear();
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        BusProvider.getInstance().unregisterAll();
    }

    /** Runs the main looper and waits, up to 20 s, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        until(() -> {
            Intent i = Shadows.shadowOf(from).peekNextStartedActivity();
            return i != null && cls.getName().equals(i.getComponent().getClassName());
        });
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The launcher, then MainActivity once FlashActivity has loaded the config and default stocks. */
    public static MainActivity main() throws Exception {
        // The device's id, as a phone has one (Robolectric's device has none).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        // The service it starts, created as Android creates it.
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null && DzhClient.class.getName().equals(service.getComponent().getClassName()))
            dzh.add(Robolectric.buildService(DzhClient.class, service).create().startCommand(0, 1));
        MainActivity main = next(flash, MainActivity.class);
        ShadowLooper.idleMainLooper();
        return main;
    }
}
