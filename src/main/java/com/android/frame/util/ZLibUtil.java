package com.android.frame.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public final class ZLibUtil {

    private ZLibUtil() {
    }

    /**
     * Inflates a zlib stream to its end and closes it.
     */
    public static byte[] decompress(InputStream in) throws IOException {
        InflaterInputStream zin = new InflaterInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = zin.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            zin.close();
        }
        return out.toByteArray();
    }
}
