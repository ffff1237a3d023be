// Stand-in for the support library's android.support.v8.renderscript.Type (vendor jar not served by any registry).
package android.support.v8.renderscript;

/**
 * The shape of an allocation: width by height cells.
 */
public class Type {

    final int mX;
    final int mY;

    Type(int x, int y) {
        mX = x;
        mY = y;
    }
}
