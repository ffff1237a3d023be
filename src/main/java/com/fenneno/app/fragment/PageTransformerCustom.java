/*
 * Scales and shifts ViewPager pages by their offset from the centre. The centred page is full
 * size, and pages shrink linearly to 0.9 at ±1 and stay there further out. Neighbours are pulled
 * inward by an eighth of the page width.
 */
package com.fenneno.app.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PageTransformerCustom implements ViewPager.PageTransformer {

    float x1 = 9f, x2 = 10f;

    float defaultScaleX = x1 / x2;
    float defaultScaleY = x1 / x2;

    @Override
    public void transformPage(View view, float position) {

        // Integer division happens before the conversion to float, e.g. a width of 100 gives 12.
        float diffWidth = view.getWidth() / 8;

        if (position < -1) {

            view.setScaleX(defaultScaleX);
            view.setScaleY(defaultScaleY);
            view.setTranslationX(diffWidth);

        } else if (position <= 0) {

            // position −0.5 gives scale 0.95 and a shift of +0.5·diffWidth; at −1 this meets the
            // default of 0.9 and +diffWidth.
            view.setScaleX(1 + position / x2);
            view.setScaleY(1 + position / x2);
            view.setTranslationX(-position * diffWidth);

        } else if (position <= 1) {

            view.setScaleX(1 - position / x2);
            view.setScaleY(1 - position / x2);
            view.setTranslationX(-position * diffWidth);

        } else {

            view.setScaleX(defaultScaleX);
            view.setScaleY(defaultScaleY);
            view.setTranslationX(-diffWidth);

        }
    }
}
