/*
 * Holds a device's acoustic and Bluetooth LE settings as a tree of plain objects whose fields Gson
 * maps from the JSON keys named in their SerializedName annotations. Most classes offer a copy
 * constructor that rebuilds its child objects, so a DeviceConfig copy can mostly be changed
 * without touching its source; the exceptions are the places where a copy shares references, noted
 * below. BleConfig picks OTA and transmit parameters per hardware revision, treating revision 0 as
 * the fallback entry. The copy paths read every nested section, so a source with a missing section
 * throws instead of producing a partial copy.
 */
package com.melsazo.here.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceConfig {

    @Expose
    @SerializedName("acousticConfig")
    AcousticConfig mAcousticConfig;

    @Expose
    @SerializedName("bleConfig")
    BleConfig mBleConfig;

    public DeviceConfig() {
    }

    /**
     * Copy constructor that delegates to copyFrom, so both paths follow the same copy rules.
     */
    public DeviceConfig(DeviceConfig from) {
        copyFrom(from);
    }

    /**
     * Replaces both sections with fresh copies. from and both of its sections must be non-null,
     * because each nested copy reads fields of its source and throws NullPointerException
     * otherwise.
     */
    public void copyFrom(DeviceConfig from) {
        mAcousticConfig = new AcousticConfig(from.mAcousticConfig);
        mBleConfig = new BleConfig(from.mBleConfig);
    }

    /**
     * Getters return the internal objects themselves, so changes made through them alter this
     * config.
     */
    public AcousticConfig getAcousticConfig() { return mAcousticConfig; }

    public BleConfig getBleConfig() { return mBleConfig; }


    /**
     * Per-hardware-revision Bluetooth LE settings; in either array, an entry with hwRev 0 acts as
     * the default for revisions that have no entry of their own.
     */
    public static class BleConfig {

        public BleConfig() {
        }

        public BleConfig(BleConfig from) {
            copyFrom(from);
        }

        /**
         * Rebuilds both arrays element by element at the source's length, so the copy's entries
         * are separate objects; a null array in the source throws.
         */
        public void copyFrom(BleConfig from) {
            otaParams = new OtaParam[from.otaParams.length];
            int index = 0;
            for (OtaParam p : from.otaParams) {
                otaParams[index++] = new OtaParam(p);
            }

            hwSpecificTxConfig = new HwSpecificTxParam[from.hwSpecificTxConfig.length];
            index = 0;
            for (HwSpecificTxParam p: from.hwSpecificTxConfig) {
                hwSpecificTxConfig[index++] = new HwSpecificTxParam(p);
            }
        }

        /**
         * Gets the OTA params for the specified hardware rev, or the default params if none
         * is specified.
         * @param hwRev
         * @return Can return null if no default params exists.  This should be treated a failure.
         */
        public OtaParam otaParamsForHwRev(int hwRev) {
            // Works in a single pass: an exact revision match returns at once, while every
            // revision-0 entry seen along the way overwrites defaultParam. For entries [rev 0 A,
            // rev 3 B], asking for 3 returns B and asking for 5 returns A; without a rev 0 entry,
            // asking for 5 returns null.
            OtaParam defaultParam = null;
            for(OtaParam param : otaParams) {
                if (param.hwRev == hwRev) {
                    return param;
                }
                if (param.hwRev == 0)
                    defaultParam = param;
            }
            return defaultParam;
        }

        public HwSpecificTxParam[] getHwSpecificTxConfig() {
            return hwSpecificTxConfig;
        }

        /**
         * Unlike otaParamsForHwRev, this scans the whole array, so when several entries share a
         * revision the last one wins. For [rev 0 A, rev 2 B, rev 2 C], revision 2 gives C and
         * revision 7 gives A, or null if there is no rev 0 entry.
         */
        public HwSpecificTxParam getHwSpecificTxParams(int hwRev) {
            HwSpecificTxParam defaultResult = null;
            HwSpecificTxParam result = null;
            for (HwSpecificTxParam txParam: hwSpecificTxConfig) {
                if (txParam.hwRev == 0) {
                    defaultResult = txParam;
                }
                if (txParam.hwRev == hwRev) {
                    result = txParam;
                }
            }
            return result != null ? result : defaultResult;
        }

        @Expose
        @SerializedName("otaParams")
        OtaParam[] otaParams;

        /**
         * Read from the JSON key txPower, not from a key named after the field.
         */
        @Expose
        @SerializedName("txPower")
        HwSpecificTxParam[] hwSpecificTxConfig;

    }

    /**
     * OTA parameters for one hardware revision; hwRev 0 marks the fallback entry used by
     * otaParamsForHwRev.
     */
    public static class OtaParam {

        public OtaParam(OtaParam from) {
            copyFrom(from);
        }

        /**
         * Copies only primitive fields, so the copy shares nothing with its source.
         */
        private void copyFrom(OtaParam from) {
            hwRev = from.hwRev;
            burstDelay = from.burstDelay;
            burstSize = from.burstSize;
        }

        public int getHwRev() { return hwRev; }

        public int getBurstSize() { return burstSize; }

        public double getBurstDelay() { return burstDelay; }

        @Expose
        @SerializedName("hwrev")
        int hwRev;
        @Expose
        @SerializedName("burstDelay")
        double burstDelay;
        @Expose
        @SerializedName("burstSize")
        int burstSize;
    }

    public static class HwSpecificTxParam {

        public HwSpecificTxParam(HwSpecificTxParam from) {
            copyFrom(from);
        }

        /**
         * Copies the low and high references rather than creating new TxParam objects, so a copy
         * and its source share those two settings.
         */
        private void copyFrom(HwSpecificTxParam from) {
            hwRev = from.hwRev;
            low = from.low;
            high = from.high;
        }

        @Expose
        @SerializedName("hwRev")
        int hwRev;
        public int getHwRev() { return hwRev; }
        @Expose
        @SerializedName("low")
        TxParam low;
        public TxParam getLow() { return low; }
        @Expose
        @SerializedName("high")
        TxParam high;
        public TxParam getHigh() { return high; }
    }

    /**
     * One transmit setting for the low or high slot of a HwSpecificTxParam; it has getters but no
     * setters or copy constructor.
     */
    public static class TxParam {
        @Expose
        @SerializedName( "isDefault" )
        boolean isDefault;
        public boolean isDefault() { return isDefault; }
        
        @Expose
        @SerializedName("highPower")
        int mHighPower;
        public int getHighPower() { return mHighPower; }

        @Expose
        @SerializedName( "txPower" )
        int mTxPower;
        public int getTxPower() { return mTxPower; }
    }

    public static class AcousticConfig {

        public AcousticConfig(AcousticConfig from) {
            copyFrom(from);
        }

        /**
         * Copies the five nested sections into new objects and copies the four flags by value.
         * Every nested section in from must be non-null, since each copy constructor reads its
         * source's fields.
         */
        public void copyFrom(AcousticConfig from) {
            mVolumeConfig= new VolumeConfig(from.mVolumeConfig);
            mDeviceEqualizerConfig = new DeviceEqualizerConfig(from.mDeviceEqualizerConfig);
            mOuterMicData = new OuterMicData(from.mOuterMicData);
            mTrimmingConfig = new TrimmingConfig(from.mTrimmingConfig);
            mSplConfig = new SplConfig( from.mSplConfig );
            mMicEqEnabled = from.mMicEqEnabled;
            mSpeakerEqEnabled = from.mSpeakerEqEnabled;
            mAncEnabled = from.mAncEnabled;
            mHighSPLControlsPgaBoost = from.mHighSPLControlsPgaBoost;
        }

        public DeviceEqualizerConfig getDeviceEqualizerConfig() {
            return mDeviceEqualizerConfig;
        }

        public OuterMicData getOuterMicData() {
            return mOuterMicData;
        }

        public TrimmingConfig getTrimmingConfig() { return mTrimmingConfig; }

        public SplConfig getSplConfig() {
            return mSplConfig;
        }

        public boolean isMicEqEnabled() { return mMicEqEnabled; }
        public boolean isSpeakerEqEnabled() { return mSpeakerEqEnabled; }
        public boolean isAncEnabled() { return mAncEnabled; }
        /**
         * Stores the given object itself, not a copy, so later changes to it show through this
         * config.
         */
        public void setSplConfig(SplConfig splConfig) {
            this.mSplConfig = splConfig;
        }
        public void setMicEqEnabled(boolean enabled) { this.mMicEqEnabled = enabled; }
        public void setSpeakerEqEnabled(boolean enabled) { this.mSpeakerEqEnabled = enabled; }
        public void setAncEnabled(boolean enabled) { this.mAncEnabled = enabled; }

        /**
         * Returns the same flag as isHighSPLControlsPgaBoost.
         */
        public boolean highSPLControlsPgaBoost() { return mHighSPLControlsPgaBoost; }

        public boolean isHighSPLControlsPgaBoost() { return mHighSPLControlsPgaBoost; }

        public VolumeConfig getVolumeConfig() { return this.mVolumeConfig; }

        @Expose
        @SerializedName("volumeConfig")
        VolumeConfig mVolumeConfig;

        @Expose
        @SerializedName("equalizerConfig")
        DeviceEqualizerConfig mDeviceEqualizerConfig;

        @Expose
        @SerializedName("outerMicData")
        OuterMicData mOuterMicData;

        @Expose
        @SerializedName("trimmingConfig")
        TrimmingConfig mTrimmingConfig;

        @Expose
        @SerializedName("splConifg")
        SplConfig mSplConfig;

        @Expose
        @SerializedName("micEqEnabled")
        boolean mMicEqEnabled;

        @Expose
        @SerializedName("speakerEqEnabled")
        boolean mSpeakerEqEnabled;

        @Expose
        @SerializedName("ancEnabled")
        boolean mAncEnabled;

        @Expose
        @SerializedName("highSPLControlsPgaBoost")
        boolean mHighSPLControlsPgaBoost;
    }

    public static class TrimmingConfig {

        /**
         * Copies the two scalars and makes a new thresholds object, so from and its thresholds
         * must be non-null.
         */
        public TrimmingConfig(TrimmingConfig from) {
            mEnabled = from.mEnabled;
            mOuterMicCorrectionMultiplier = from.mOuterMicCorrectionMultiplier;
            mAdjustmentThresholds = new AdjustmentThresholds(from.mAdjustmentThresholds);
        }

        public AdjustmentThresholds getAdjustmentThresholds() {
            return mAdjustmentThresholds;
        }

        public float getOuterMicCorrectionMultiplier() {
            return mOuterMicCorrectionMultiplier;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        @Expose
        @SerializedName( "enabled" )
        boolean mEnabled;

        @Expose
        @SerializedName( "outerMicCorrectionMultiplier" )
        float mOuterMicCorrectionMultiplier;

        @Expose
        @SerializedName( "adjustmentThresholds" )
        AdjustmentThresholds mAdjustmentThresholds;

        public static class AdjustmentThresholds {
            public AdjustmentThresholds(AdjustmentThresholds from) {
                mPositive = from.mPositive;
                mNegative = from.mNegative;
            }

            public float getNegative() {
                return mNegative;
            }

            public float getPositive() {
                return mPositive;
            }

            @Expose
            @SerializedName( "negative" )
            float mNegative;

            @Expose
            @SerializedName( "positive" )
            float mPositive;
        }
    }

    public static class OuterMicData {

        public OuterMicData(OuterMicData from) {
            mLeftMeanRms = from.mLeftMeanRms;
            mRightMeanRms = from.mRightMeanRms;
        }

        public float getLeftMeanRms() {
            return mLeftMeanRms;
        }

        public float getRightMeanRms() {
            return mRightMeanRms;
        }

        @Expose
        @SerializedName("leftMeanRms")
        float mLeftMeanRms;

        @Expose
        @SerializedName("rightMeanRms")
        float mRightMeanRms;
    }

    public static class DeviceEqualizerConfig {

        /**
         * All five fields are primitives or an immutable String, so the copy shares nothing
         * mutable with its source.
         */
        public DeviceEqualizerConfig(DeviceEqualizerConfig from) {
            mMinValue = from.mMinValue;
            mMaxValue = from.mMaxValue;
            mDefaultValue = from.mDefaultValue;
            mResolution = from.mResolution;
            mUnit = from.mUnit;
        }

        public int getMinValue() {
            return mMinValue;
        }

        public int getMaxValue() {
            return mMaxValue;
        }

        public int getDefaultValue() {
            return mDefaultValue;
        }

        public int getResolution() {
            return mResolution;
        }

        public String getUnit() {
            return mUnit;
        }

        @Expose
        @SerializedName("minValue")
        int mMinValue;

        @Expose
        @SerializedName("maxValue")
        int mMaxValue;

        @Expose
        @SerializedName("defaultValue")
        int mDefaultValue;

        @Expose
        @SerializedName("resolution")
        int mResolution;

        @Expose
        @SerializedName("unit")
        String mUnit;
    }

    /**
     * Has the same range and unit fields as DeviceEqualizerConfig plus a trimming flag; the two
     * are separate types, so neither can stand in for the other.
     */
    public static class VolumeConfig {

        public VolumeConfig(VolumeConfig from) {
            mMinValue = from.mMinValue;
            mMaxValue = from.mMaxValue;
            mDefaultValue = from.mDefaultValue;
            mResolution = from.mResolution;
            mUnit = from.mUnit;
            mTrimmingEnabled = from.mTrimmingEnabled;
        }

        public int getMinValue() {
            return mMinValue;
        }

        public int getMaxValue() {
            return mMaxValue;
        }

        public int getDefaultValue() {
            return mDefaultValue;
        }

        public int getResolution() {
            return mResolution;
        }

        public String getUnit() {
            return mUnit;
        }

        public boolean isTrimmingEnabled() {
            return mTrimmingEnabled;
        }

        @Expose
        @SerializedName("minValue")
        int mMinValue;

        @Expose
        @SerializedName("maxValue")
        int mMaxValue;

        @Expose
        @SerializedName("defaultValue")
        int mDefaultValue;

        @Expose
        @SerializedName("resolution")
        int mResolution;

        @Expose
        @SerializedName("unit")
        String mUnit;

        @Expose
        @SerializedName("trimmingEnabled")
        boolean mTrimmingEnabled;
    }


    /**
     * Describes the SPL range with a low and a high limit plus a step count; the no-argument
     * constructor leaves both limits null.
     */
    public static class SplConfig {

        public SplConfig() {

        }

        public SplConfig(SplConfig from) {
            copyFrom(from);
        }

        /**
         * Copies the low and high references rather than creating new SplLimitsConfig objects, so
         * calling a setter on a limit of the copy also changes the source.
         */
        public void copyFrom(SplConfig from) {
            mLow = from.mLow;
            mHigh = from.mHigh;
            mSteps = from.mSteps;
        }

        @Expose
        @SerializedName("low")
        SplLimitsConfig mLow;
        public SplLimitsConfig getLow() { return mLow; }

        @Expose
        @SerializedName("high")
        SplLimitsConfig mHigh;
        public SplLimitsConfig getHigh() { return mHigh; }

        @Expose
        @SerializedName("steps")
        int mSteps;
        public int getSteps() { return mSteps; }
    }

    public static class SplLimitsConfig {

        public SplLimitsConfig() {

        }

        public SplLimitsConfig(SplLimitsConfig from) {
            copyFrom(from);
        }

        /**
         * Reads through the getters, which return the fields directly, so this is a plain value
         * copy of both numbers.
         */
        public void copyFrom(SplLimitsConfig from) {
            mOuterMicGain = from.getOuterMicGain();
            mNormalization = from.getNormalization();
        }

        @Expose
        @SerializedName("outerMicGain")
        int mOuterMicGain;
        public int getOuterMicGain() { return mOuterMicGain; }

        @Expose
        @SerializedName("normalization")
        float mNormalization;
        public float getNormalization() { return mNormalization; }

        public void setOuterMicGain(int outerMicGain) { mOuterMicGain = outerMicGain; };

        /**
         * The int argument is widened to float on assignment.
         */
        public void setNormalization(int normalization) { mNormalization = normalization; };
    }
}
