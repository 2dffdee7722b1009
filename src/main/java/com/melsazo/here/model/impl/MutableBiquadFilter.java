/*
 * Editable BiquadFilter: the copy constructor starts from an existing filter, and the setters
 * overwrite the inherited mode, quality factor, fc and multiplier fields directly.
 */
package com.melsazo.here.model.impl;

public class MutableBiquadFilter extends BiquadFilter {

  public MutableBiquadFilter() {
  }

  public MutableBiquadFilter(BiquadFilter toCopy) {
    super(toCopy);
  }

  public void setFilterMode(FilterMode filterMode) {
    mFilterMode = filterMode;
  }

  public void setQualityFactor(float qualityFactor) {
    mQualityFactor = qualityFactor;
  }

  public void setFc(float fc) {
    mFc = fc;
  }

  public void setMultiplier(float multiplier) {
    mMultiplier = multiplier;
  }
}
