/*
 * Gson-mapped bounds, unit and resolution of an attribute's values, read from the hB, lB, unit and
 * resolution keys; absent keys leave 0 or null.
 */
package com.melsazo.here.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Range of values of an attribute.
 */
public class ValueRange {
  @Expose @SerializedName("hB")
  float mHigherBound;
  @Expose @SerializedName("lB")
  float mLowerBound;
  @Expose @SerializedName("unit")
  String mUnit;
  @Expose @SerializedName("resolution")
  float mResolution;

  public ValueRange() {

  }

  public String getUnit() {
    return mUnit;
  }

  public float getResolution() {
    return mResolution;
  }

  public float getHigherBound() {
    return mHigherBound;
  }

  public float getLowerBound() {
    return mLowerBound;
  }
}
