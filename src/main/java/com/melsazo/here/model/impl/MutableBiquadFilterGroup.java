/*
 * Editable copy of a biquad filter group whose gain and filter list can be replaced.
 */
package com.melsazo.here.model.impl;

import java.util.ArrayList;
import java.util.List;

public class MutableBiquadFilterGroup extends BiquadFilterGroup {

  public MutableBiquadFilterGroup(BiquadFilterGroup groupToCopy) {
    super(groupToCopy);

    mGain = groupToCopy.mGain;
    mName = groupToCopy.mName;
    // The filter list is rebuilt from per-filter copies, so editing this group's filters leaves
    // the source group unchanged.
    mBiquadFilters = new ArrayList<>(groupToCopy.mBiquadFilters.size());
    for (BiquadFilter existingFilter : groupToCopy.mBiquadFilters) {
      mBiquadFilters.add(new BiquadFilter(existingFilter));
    }
  }

  /**
   * Stores the given list itself without copying, so later changes to that list show up here.
   */
  public void setBiquadFilters(List<BiquadFilter> biquadFilters) {
    mBiquadFilters = biquadFilters;
  }

  public void setGain(Double newGain) {
    mGain = newGain;
  }
}
