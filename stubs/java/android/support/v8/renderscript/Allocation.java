// Stand-in for the support library's android.support.v8.renderscript.Allocation (vendor jar not served by any registry).
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * A width by height block of ARGB pixels that scripts read and write, copied from and to bitmaps
 * of the same size.
 */
public class Allocation {

    public enum MipmapControl {
        MIPMAP_NONE, MIPMAP_FULL, MIPMAP_ON_SYNC_TO_TEXTURE
    }

    private final Type mType;
    final int[] mPixels;

    private Allocation(RenderScript rs, Type type) {
        rs.validate();
        mType = type;
        mPixels = new int[type.mX * type.mY];
    }

    /** An allocation of the bitmap's size holding its pixels. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        Allocation a = new Allocation(rs, new Type(b.getWidth(), b.getHeight()));
        a.copyFrom(b);
        return a;
    }

    /** An empty allocation of this shape. */
    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(rs, type);
    }

    public Type getType() {
        return mType;
    }

    public void copyFrom(Bitmap b) {
        b.getPixels(mPixels, 0, mType.mX, 0, 0, mType.mX, mType.mY);
    }

    public void copyTo(Bitmap b) {
        b.setPixels(mPixels, 0, mType.mX, 0, 0, mType.mX, mType.mY);
    }
}
