/*
 * An equalizer setup held as an ordered list of BiquadFilterGroup bands plus an application mode
 * and a default flag; the mode is Slew unless the JSON sets one. The copy constructor copies every
 * band into a new list.
 */
package com.melsazo.here.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EqualizerConfig {

    public EqualizerConfig() {
        // Starts with an empty, non-null band list, so getBands and equals work before any bands
        // are added.
        mBands = new ArrayList<>();
    }

    public EqualizerConfig(EqualizerConfig from) {
        mBands = new ArrayList<>(from.mBands.size());
        for (BiquadFilterGroup p : from.mBands) {
            mBands.add(new BiquadFilterGroup(p));
        }

        mDefault = from.mDefault;
        mApplicationMode = from.getApplicationMode();
    }

    @Override
    public boolean equals(Object obj) {
        // Equal means the same band count, the same mode and pairwise-equal bands in order.
        // mDefault is ignored, and bands [A, B] do not equal [B, A].
        boolean result = false;
        if (obj instanceof EqualizerConfig) {
            EqualizerConfig other = (EqualizerConfig) obj;
            if (this.mBands.size() == other.mBands.size() && this.mApplicationMode == other.mApplicationMode) {
                result = true;
                for (int i = 0; i < this.mBands.size(); ++i) {
                    if (!this.mBands.get(i).equals(other.mBands.get(i))) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public boolean isDefault() { return mDefault; }

    public List<BiquadFilterGroup> getBands() { return mBands; }

    public BiquadFilterGroup.ApplicationMode getApplicationMode() { return mApplicationMode; }

    @Expose
    @SerializedName("applicationMode")
    BiquadFilterGroup.ApplicationMode mApplicationMode = BiquadFilterGroup.ApplicationMode.Slew;


    @Expose
    @SerializedName("isDefault")
    protected boolean mDefault;

    @Expose
    @SerializedName("bands")
    protected List<BiquadFilterGroup> mBands;
}
