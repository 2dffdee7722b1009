package com.melsazo.hereactivelistening.widgets.chart.listener;

import android.graphics.Rect;

public interface OnEntryClickListener {

    /**
     * Called when a touch on an entry is released; rect is the entry's clickable area.
     */
    void onClick(int setIndex, int entryIndex, Rect rect);
}
