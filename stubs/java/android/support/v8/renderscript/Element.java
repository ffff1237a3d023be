// Stand-in for the support library's android.support.v8.renderscript.Element (vendor jar not served by any registry).
package android.support.v8.renderscript;

/**
 * The type of one cell of an allocation. The stand-in knows U8_4: four 8-bit channels (ARGB).
 */
public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        rs.validate();
        return new Element();
    }
}
