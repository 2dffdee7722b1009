package com.melsazo.here.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of biquads: an equalizer band, whose gain scales the biquad multipliers, or a
 * component suppression, matched by name.
 */
public class BiquadFilterGroup {

    /**
     * How the bud moves to a flushed bank: ramping from the old one, or at once.
     */
    public enum ApplicationMode {
        Slew(0),
        Immediate(1);

        public final int intValue;

        ApplicationMode(int intValue) {
            this.intValue = intValue;
        }
    }

    @Expose
    @SerializedName("name")
    String mName;
    @Expose
    @SerializedName("gain")
    Double mGain;
    @Expose
    @SerializedName("biquads")
    List<BiquadFilter> mBiquadFilters = new ArrayList<>();

    public BiquadFilterGroup() {
    }

    /**
     * The biquad list is copied, the biquads themselves are shared.
     */
    public BiquadFilterGroup(BiquadFilterGroup toCopy) {
        mName = toCopy.mName;
        mGain = toCopy.mGain;
        mBiquadFilters = new ArrayList<>(toCopy.mBiquadFilters);
    }

    public String getName() { return mName; }

    /**
     * Null for groups without a gain, such as component suppressions.
     */
    public Double getGain() { return mGain; }

    public List<BiquadFilter> getBiquadFilters() { return mBiquadFilters; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BiquadFilterGroup)) {
            return false;
        }
        BiquadFilterGroup other = (BiquadFilterGroup) o;
        return (mName == null ? other.mName == null : mName.equals(other.mName))
                && (mGain == null ? other.mGain == null : mGain.equals(other.mGain))
                && mBiquadFilters.equals(other.mBiquadFilters);
    }

    @Override
    public int hashCode() {
        return mBiquadFilters.hashCode();
    }
}
