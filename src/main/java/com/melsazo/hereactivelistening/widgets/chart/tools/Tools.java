package com.melsazo.hereactivelistening.widgets.chart.tools;

import android.content.res.Resources;

public class Tools {

    /**
     * Uses the system display density, so no Context is needed.
     */
    public static float fromDpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
