/*
 * Checks StockUtil's string helpers: adding and stripping market prefixes, scaling counts to 万 or
 * 亿 units, and matching codes in a watch list.
 */
package com.fenneno.app.utils;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StockUtilTest {

    @Test
    public void codesGainAndLoseTheirMarketPrefix() {
        assertEquals("SH600000", StockUtil.withPrefixCode("600000"));
        assertEquals("SZ000001", StockUtil.withPrefixCode("000001"));
        assertEquals("SZ399001", StockUtil.withPrefixCode("SZ399001"));
        assertEquals("600000", StockUtil.noPrefixCode("SH600000"));
        assertEquals("HK00700", StockUtil.noPrefixCode("HK00700"));
    }

    @Test
    public void amountsTakeTheUnitOfTheirDigitGroup() {
        // The digits shown shrink as the scaled number grows: 123456789 gives 1.23亿, 1234567 gives
        // 123.5万 and 12345678 gives 1234万. fmtCount leaves 10000 unscaled.
        assertEquals("1.23亿", StockUtil.coverUnit(123456789L));
        assertEquals("123.5万", StockUtil.coverUnit(1234567L));
        assertEquals("1234万", StockUtil.coverUnit(12345678L));
        assertEquals("-5.68万", StockUtil.fmtCount(-56789, 2));
        assertEquals("10000.00", StockUtil.fmtCount(10000, 2));
    }

    @Test
    public void myStockMatchesTheWholeCode() {
        assertTrue(StockUtil.isMyStock("SH600000", Arrays.asList("SZ000001", "SH600000")));
        // A bare code does not match its prefixed form.
        assertFalse(StockUtil.isMyStock("600000", Arrays.asList("SH600000")));
    }
}
