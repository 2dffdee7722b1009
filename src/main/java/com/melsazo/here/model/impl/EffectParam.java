/*
 * One named effect parameter mapped from JSON, holding a value, type, range, visibility and
 * editability flags, and the side it targets. The copy constructor copies each field but shares
 * the ValueRange object with its source. setValue is the class's only setter.
 */
package com.melsazo.here.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EffectParam {

    public EffectParam() {

    }

    public EffectParam(EffectParam from) {
        mName = from.mName;
        mValue = from.mValue;
        mEditable = from.mEditable;
        mVisible = from.mVisible;
        mType = from.mType;
        mValueRange = from.mValueRange;
        mTargetIdentifier = from.mTargetIdentifier;
    }

    public ValueRange getValueRange() {
        return mValueRange;
    }

    @Expose
    @SerializedName("valueRange")
    ValueRange mValueRange;

    @Expose
    @SerializedName("type")
    String mType;

    @Expose
    @SerializedName("visible")
    boolean mVisible;

    @Expose
    @SerializedName("editable")
    boolean mEditable;

    @Expose
    @SerializedName("value")
    Number mValue;

    @Expose
    @SerializedName("name")
    String mName;

    public enum TargetIdentifier {
        both,
        left,
        right
    }

    @Expose
    @SerializedName("targetIdentifier")
    TargetIdentifier mTargetIdentifier = TargetIdentifier.both;

    public String getName() { return mName; }
    public Number getValue() { return mValue; }

    public void setValue(Number value) {
        mValue = value;
    }

    public boolean isEditable() { return mEditable; }

    public boolean isVisible() {
        return mVisible;
    }

    public String getType() { return mType; }

    public TargetIdentifier getTargetIdentifier() { return mTargetIdentifier; }

}
