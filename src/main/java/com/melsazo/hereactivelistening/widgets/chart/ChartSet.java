package com.melsazo.hereactivelistening.widgets.chart;

import java.util.ArrayList;

/**
 * A series of labelled entries; labels and values must have the same length.
 */
public abstract class ChartSet {

    private final ArrayList<ChartEntry> mEntries = new ArrayList<>();

    ChartSet(String[] labels, float[] values) {
        for (int i = 0; i < labels.length; i++) {
            mEntries.add(new ChartEntry(labels[i], values[i]));
        }
    }

    public ChartEntry getEntry(int index) {
        return mEntries.get(index);
    }

    public int size() {
        return mEntries.size();
    }
}
