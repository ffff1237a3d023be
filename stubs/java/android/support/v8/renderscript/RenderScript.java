// Stand-in for the support library's android.support.v8.renderscript.RenderScript (the renderscript
// support jar is a vendor jar not served by any registry). Work runs on the CPU in plain Java.
package android.support.v8.renderscript;

import android.content.Context;

/**
 * A context that allocations and scripts are created from. Destroying it ends their use.
 */
public class RenderScript {

    private boolean mDestroyed;

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
        mDestroyed = true;
    }

    void validate() {
        if (mDestroyed) {
            throw new IllegalStateException("RenderScript has been destroyed");
        }
    }
}
