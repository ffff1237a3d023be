/*
 * Tests the document tabs of the stock page: tab 2 lists announcements and tab 3 research reports.
 * Each is compared with the first entry of the service's own newest-first answer. Clicking that
 * row must fetch its PDF and start a viewer on a file holding the same bytes. tab selects a tab
 * and waits for the page fragment nested in fl_content. opensPdf downloads the document from the
 * service itself to compare. Further tests cover a stock with no documents and a PDF the service
 * does not have.
 */
package com.fenneno.module.stock;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.utils.PdfUtil;
import com.cyvoza.pe.ui.StockNewsFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StockAnnouncementFragmentTest extends StockSteps {

    /** Selects a tab of the stock page and returns the list of the page it shows. */
    static RecyclerView tab(StockActivity stock, int tab, Class<?> page) {
        ((TabLayout) stock.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Each tab's page is a child fragment in flContent inside the fragment at fl_content.
        // After the wait the child is looked up again rather than kept from before.
        Fragment tabs = stock.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // page must not be null, since isInstance is called on it.
        await(() -> page.isInstance(tabs.getChildFragmentManager().findFragmentById(R.id.flContent)));
        return tabs.getChildFragmentManager().findFragmentById(R.id.flContent).getView().findViewById(R.id.recycler_view);
    }

    /** Clicks the first row and checks that the document at url was fetched and handed to a PDF viewer. */
    static void opensPdf(StockActivity stock, RecyclerView list, String url) throws Exception {
        list.getChildAt(0).performClick();
        // Peeking leaves the intent queued, so get on the next line runs only after the viewer has
        // been started.
        await(() -> Shadows.shadowOf(stock).peekNextStartedActivity() != null);
        Intent viewer = Shadows.shadowOf(stock).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        try (InputStream in = new URL(url).openStream()) {
            byte[] served = new byte[200000];
            int n = 0;
            // Reads until read returns -1 at end of stream, or 0 once n fills the 200000-byte
            // buffer.
            for (int r; (r = in.read(served, n, served.length - n)) > 0; ) n += r;
            // Only the n bytes read are compared with the whole file the viewer intent points to.
            assertTrue(Arrays.equals(Arrays.copyOf(served, n), Files.readAllBytes(new File(viewer.getData().getPath()).toPath())));
        }
    }

    /** The announcement and research tabs list the quote service's documents, newest first; a row opens its PDF. */
    @Test
    public void announcementsAndReportsOpenTheirPdf() throws Exception {
        StockActivity stock = open("浦发银行", "SH600000");
        await(() -> stock.findViewById(R.id.tabs) != null);
        RecyclerView list = tab(stock, 2, StockAnnouncementFragment.class);
        await(() -> list.getChildCount() > 0);
        // sort=desc asks for the newest first, so entry 0 is the row the list must show at the
        // top.
        JsonObject notice = dzh("/announcemt/stock_v2?obj=SH600000&sort=desc&start=1&count=50").getAsJsonArray("RepDataStockAnnouncemt")
                .get(0).getAsJsonObject().getAsJsonArray("Data").get(0).getAsJsonObject();
        assertEquals(notice.get("Title").getAsString(), text(list.getChildAt(0), R.id.tv_title));
        // Date is parsed as yyyyMMddHHmmss and shown as yyyy/MM/dd HH:mm, both in the default time
        // zone, so only the seconds are dropped.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(notice.get("Date").getAsString())),
                text(list.getChildAt(0), R.id.tv_time));
        // The notice's Context field holds the URL of its PDF.
        opensPdf(stock, list, notice.get("Context").getAsString());

        RecyclerView reports = tab(stock, 3, StockForecastFragment.class);
        // Waits for the first row's tv_form text as well, not only for a row to exist, so the row
        // is fully shown before it is compared.
        await(() -> reports.getChildCount() > 0 && text(reports.getChildAt(0), R.id.tv_form).length() > 0);
        JsonObject report = dzh("/forecasts/ggtzyb?obj=SH600000&sort=desc").getAsJsonArray("RepDataGeGuTouZiYanBaoOutPut")
                .get(0).getAsJsonObject().getAsJsonArray("Data").get(0).getAsJsonObject();
        assertEquals(report.get("yanBaoBiaoTi").getAsString(), text(reports.getChildAt(0), R.id.tv_title));
        assertEquals(report.get("yanJiuJiGou").getAsString(), text(reports.getChildAt(0), R.id.tv_form));
        // yanBaoNeiRong holds the report's PDF URL.
        opensPdf(stock, reports, report.get("yanBaoNeiRong").getAsString());
    }

    /** A stock not listed yet has no news, notices or reports: each tab shows its empty text. */
    @Test
    public void unlistedStockShowsEmptyLists() throws Exception {
        StockActivity stock = open("景源环境", "SZ001399");
        await(() -> stock.findViewById(R.id.tabs) != null);
        // Entries are indexed by tab position. Position 1 is null and the loop skips it, since tab
        // calls isInstance on its class.
        Class<?>[] pages = {StockNewsFragment.class, null, StockAnnouncementFragment.class, StockForecastFragment.class};
        for (int t : new int[]{0, 2, 3}) {
            RecyclerView list = tab(stock, t, pages[t]);
            // tv_empty is looked up beside the list, under the list's parent.
            View empty = ((View) list.getParent()).findViewById(R.id.tv_empty);
            await(() -> empty.getVisibility() == View.VISIBLE);
            // The empty text alone is not enough: the adapter must also hold no items.
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }

    /** A document the service does not have is reported, and no viewer is started. */
    @Test
    public void missingPdfIsReported() throws Exception {
        MainActivity main = Launch.main();
        // The path names a document the service does not hold.
        PdfUtil.loadPdf(main, "http://gw.yundzh.com/pdf/announcemt/SH600000.missing/1.pdf");
        // The toast's own view is read as a TextView to get its text.
        await(() -> ShadowToast.getLatestToast() != null && "获取失败！".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        // getNextStartedActivity gives null when nothing was started.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }
}
