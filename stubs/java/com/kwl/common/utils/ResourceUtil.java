// Stand-in for the KWL open-account SDK's com.kwl.common.utils.ResourceUtil (vendor jar, not served by any registry).
package com.kwl.common.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads resource values.
 */
public class ResourceUtil {

    /** A dimension in whole pixels. */
    public static int getDimenPixelSize(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    /** A dimension's number as written in XML, in its own unit: 18sp gives 18. */
    public static int getXmlDef(Context context, int dimenId) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(dimenId, value, true);
        return (int) TypedValue.complexToFloat(value.data);
    }
}
