/*
 * Checks, under Robolectric, how the shared RectCardRecoManager picks a card config from an assets
 * XML and parses the engine's XML result against it. withAsset packs one file into a temporary zip
 * laid out as an APK and wraps the main activity so that its resources read from that zip.
 * recognize then runs twice on the same manager, and each result is fed straight to the scan
 * screen's onRecognized: a well-formed result must report true and fill getmCardInfo, while a
 * malformed one must report false.
 */
package dalravex.cards;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.fenneno.app.Launch;
import com.fenneno.app.activity.MainActivity;

import dalravex.engine.DataCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RectCardRecoManagerTest extends Launch {

    /** A context whose assets hold one file (no caller in the app names a card config, so none is shipped). */
    static Context withAsset(Context base, String name, String text) throws Exception {
        File apk = File.createTempFile("cards", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + name));
            zip.write(text.getBytes("UTF-8"));
        }
        // addAssetPath is not public on AssetManager, so it is reached by reflection; the entry
        // lies under assets/ so that the file is found by its bare name.
        AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Resources res = new Resources(assets, base.getResources().getDisplayMetrics(), base.getResources().getConfiguration());
        // Only getResources is overridden, and getAssets on a ContextWrapper still goes to the
        // base context, so the file can be seen only through getResources().getAssets().
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    /** The config's lowest typeid (by number) drives the scan; the engine's result is parsed against it. */
    @Test
    public void lowestTypeIdConfigParsesTheResult() throws Exception {
        MainActivity main = Launch.main();
        // typeid 10 comes first in the file and sorts first as text, but 2 is lower as a number,
        // so the typeid 2 item must win, as the asserts below check.
        Context ctx = withAsset(main, "ocrcard.xml", "<ocrcard>"
                + "<item typeid=\"10\" typename=\"驾驶证\" stdw=\"880\" stdh=\"600\" camdir=\"0\" aspect=\"1.5\" fhorslop=\"0.1\" fverslop=\"0.1\"/>"
                + "<item typeid=\"2\" typename=\"身份证\" stdw=\"856\" stdh=\"540\" camdir=\"1\" aspect=\"1.58\" fhorslop=\"0.2\" fverslop=\"0.3\"/>"
                + "</ocrcard>");
        Boolean[] detected = {null};
        RectCardRecoManager manager = RectCardRecoManager.getInstance();
        manager.recognize("ocrcard.xml", new DataCallBack() {
            public void onCardDetected(boolean success) { detected[0] = success; }
            public void onCameraDenied() { }
        }, ctx);
        CardRecoActivity scan = Launch.next(main, CardRecoActivity.class);
        // The result's cardtypeid 7 matches no config item, yet the card type still comes from the
        // chosen config, while pagetype 1 and the one OCRItem text are read from the result.
        scan.onRecognized("<?xml version=\"1.0\" encoding=\"GBK\"?><CARD cardtypeid=\"7\" pagetype=\"1\"><CONTENT>"
                + "<OCRItem ItemID=\"1\" KeyWord=\"姓名\" OCRText=\"张三\" rect=\"0,0,10,10\"/></CONTENT></CARD>", null);
        assertEquals(true, detected[0]);
        CardInfo info = manager.getmCardInfo();
        assertEquals("身份证", info.cardType);
        // hwRate is stdh over stdw of the chosen item: 540 / 856 ≈ 0.6308, against 600 / 880 ≈
        // 0.6818 for typeid 10.
        assertEquals(540f / 856, info.cardConfig.hwRate, 1e-6);
        assertEquals(1, info.pageType);
        assertEquals("张三", info.itemArray.get(0).OCRText);

        manager.recognize("ocrcard.xml", new DataCallBack() {
            public void onCardDetected(boolean success) { detected[0] = success; }
            public void onCameraDenied() { }
        }, ctx);
        // A result with a pagetype that is not a number and an empty CONTENT must report false.
        Launch.next(main, CardRecoActivity.class).onRecognized("<CARD cardtypeid=\"2\" pagetype=\"front\"><CONTENT/></CARD>", null);
        assertEquals(false, detected[0]);
    }
}
