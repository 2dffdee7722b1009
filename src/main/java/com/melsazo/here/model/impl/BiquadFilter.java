package com.melsazo.here.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One biquad of a filter bank slot. Gson fills it from "biquads" entries.
 */
public class BiquadFilter {

    public enum FilterMode {
        Bypass(0),
        HighPass(1),
        Peak(2),
        LowShelf(3),
        HighShelf(4),
        Notch(5);

        public final int intVal;

        FilterMode(int intVal) {
            this.intVal = intVal;
        }
    }

    /**
     * First byte of a bank packet: write slots into the pending batch, or apply the batch.
     */
    public enum BiquadPacketMode {
        SetRangeBatched(1),
        FlushBatch(2);

        public final int intVal;

        BiquadPacketMode(int intVal) {
            this.intVal = intVal;
        }
    }

    @Expose
    @SerializedName("filterMode")
    FilterMode mFilterMode = FilterMode.Bypass;
    @Expose
    @SerializedName("qualityFactor")
    float mQualityFactor;
    @Expose
    @SerializedName("fc")
    float mFc;
    @Expose
    @SerializedName("multiplier")
    float mMultiplier;

    public BiquadFilter() {
    }

    public BiquadFilter(BiquadFilter toCopy) {
        mFilterMode = toCopy.mFilterMode;
        mQualityFactor = toCopy.mQualityFactor;
        mFc = toCopy.mFc;
        mMultiplier = toCopy.mMultiplier;
    }

    public FilterMode getFilterMode() { return mFilterMode; }
    public float getQualityFactor() { return mQualityFactor; }
    public float getFc() { return mFc; }
    public float getMultiplier() { return mMultiplier; }

    /**
     * Folds this filter into a running digest: digest * 31 + field, for mode, fc, quality factor
     * and multiplier (floats by their IEEE bits), in that order, kept to the low 32 bits that the
     * flush packet carries.
     */
    public long getCombinedDigest(long digest) {
        digest = 31 * digest + mFilterMode.intVal;
        digest = 31 * digest + Float.floatToIntBits(mFc);
        digest = 31 * digest + Float.floatToIntBits(mQualityFactor);
        digest = 31 * digest + Float.floatToIntBits(mMultiplier);
        return digest & 0xFFFFFFFFL;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BiquadFilter)) {
            return false;
        }
        BiquadFilter other = (BiquadFilter) o;
        return mFilterMode == other.mFilterMode && mFc == other.mFc
                && mQualityFactor == other.mQualityFactor && mMultiplier == other.mMultiplier;
    }

    @Override
    public int hashCode() {
        return (int) getCombinedDigest(1);
    }
}
