/*
 * Checks, under Robolectric, that a card number recognised on the scan screen reaches the callback
 * given to the shared BankManager's recognize. The callback copies the number out of getCardInfo
 * while it runs, because once the scan screen is finishing getCardInfo gives null, and the test
 * asserts both.
 */
package dalravex.bankcard;

import com.fenneno.app.Launch;
import com.fenneno.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BankManagerTest extends Launch {

    /** The scan screen opens, the engine's recognised card reaches the caller's callback, the screen closes. */
    @Test
    public void recognisedCardReachesTheCallback() throws Exception {
        MainActivity main = Launch.main();
        // A one-cell array, so that the anonymous callback can store the number the test later
        // asserts.
        String[] number = {null};
        BankManager bm = BankManager.getInstance();
        bm.recognize(new DataCallBack() {
            public void onBankCardDetected(boolean success) {
                if (success) number[0] = bm.getCardInfo().cardNum;
            }
            public void onCameraDenied() { }
        }, main);
        CardRecoActivity scan = Launch.next(main, CardRecoActivity.class);
        EXBankCardInfo info = new EXBankCardInfo();
        info.cardNum = "6222021234567890128";
        scan.onRecognized(info);
        Launch.until(scan::isFinishing);
        assertEquals("6222021234567890128", number[0]);
        assertNull(bm.getCardInfo());
    }
}
