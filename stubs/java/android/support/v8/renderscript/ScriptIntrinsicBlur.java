// Stand-in for the support library's android.support.v8.renderscript.ScriptIntrinsicBlur (vendor jar not served by
// any registry). The blur is a box blur done in plain Java.
package android.support.v8.renderscript;

/**
 * Blurs the input allocation into an output allocation of the same shape: each channel of each
 * pixel becomes the mean of the pixels within radius of it, first along rows, then along columns
 * (a box blur; edges repeat the border pixel).
 */
public class ScriptIntrinsicBlur {

    private final RenderScript mRs;
    private Allocation mInput;
    private int mRadius = 5;

    private ScriptIntrinsicBlur(RenderScript rs) {
        mRs = rs;
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        rs.validate();
        return new ScriptIntrinsicBlur(rs);
    }

    /** Radius in pixels, over 0 and at most 25. */
    public void setRadius(float radius) {
        mRadius = Math.round(radius);
    }

    public void setInput(Allocation in) {
        mInput = in;
    }

    public void forEach(Allocation out) {
        mRs.validate();
        int w = mInput.getType().mX;
        int h = mInput.getType().mY;
        int[] rows = new int[w * h];
        blur(mInput.mPixels, rows, w, h, 1, w);
        blur(rows, out.mPixels, h, w, w, 1);
    }

    /**
     * Box-blurs lines of length len, count lines: pixel i of a line is at start + i * step, where
     * line j starts at j * lineStep.
     */
    private void blur(int[] src, int[] dst, int len, int count, int step, int lineStep) {
        int window = 2 * mRadius + 1;
        for (int j = 0; j < count; j++) {
            int start = j * lineStep;
            long a = 0, r = 0, g = 0, b = 0;
            for (int k = -mRadius; k <= mRadius; k++) {
                int p = src[start + clamp(k, len) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[start + i * step] = (int) (a / window) << 24 | (int) (r / window) << 16
                        | (int) (g / window) << 8 | (int) (b / window);
                int out = src[start + clamp(i - mRadius, len) * step];
                int in = src[start + clamp(i + mRadius + 1, len) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : i >= len ? len - 1 : i;
    }
}
