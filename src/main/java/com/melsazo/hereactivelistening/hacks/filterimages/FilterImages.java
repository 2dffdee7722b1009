/*
 * Maps a filter category id to its drawable resource: 1, 2 and 3 each have an image.
 */
package com.melsazo.hereactivelistening.hacks.filterimages;

import android.support.annotation.DrawableRes;

import com.melsazo.hereactivelistening.R;

public class FilterImages {

    @DrawableRes
    public static int getFilterImageCategory(int category) {
        // Stays 0 for any category without a case, so callers receive 0 rather than a resource id.
        int imageDrawable = 0;

        switch (category) {
            case 1:
                imageDrawable = R.drawable.tune_in;
                break;
            case 2:
                imageDrawable = R.drawable.tune_out;
                break;
            case 3:
                imageDrawable = R.drawable.coachella_filters;
                break;

        }

        return imageDrawable;
    }

}
