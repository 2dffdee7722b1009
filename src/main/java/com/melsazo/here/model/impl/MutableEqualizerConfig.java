/*
 * Editable equalizer configuration whose bands can be reset to zero gain or replaced one at a
 * time.
 */
package com.melsazo.here.model.impl;

import java.util.ArrayList;
import java.util.List;

public class MutableEqualizerConfig extends EqualizerConfig {

  public MutableEqualizerConfig() {
  }

  public MutableEqualizerConfig(EqualizerConfig toCopy) {
    super(toCopy);
  }

  /**
   * Builds a new list of band copies with gain 0.0, so the previous band objects and any list
   * sharing them stay unchanged.
   */
  public void reset() {
    List<BiquadFilterGroup> bands = new ArrayList<>(mBands.size());
    for (BiquadFilterGroup existingFilterGroup : mBands) {
      MutableBiquadFilterGroup newFilter = new MutableBiquadFilterGroup(existingFilterGroup);
      newFilter.setGain(0.0);
      bands.add(newFilter);
    }
    mBands = bands;
  }

  /**
   * Replaces in place, keeping size and order: bands [A, B, C] with index 1 and X become [A, X,
   * C]. bandIndex must be from 0 to size minus 1, or remove throws IndexOutOfBoundsException.
   */
  public void setBandFilters(int bandIndex, BiquadFilterGroup filterGroup) {
    mBands.remove(bandIndex);
    mBands.add(bandIndex, filterGroup);
  }
}
