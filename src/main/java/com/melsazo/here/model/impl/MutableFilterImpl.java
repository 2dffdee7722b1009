/*
 * Editable filter, built empty or as a copy of another, with setters for name, type and category
 * and add/remove operations on the effect and nested-filter sets. A copy carries over only name,
 * type, category, effects and equalizer configuration; the other fields start at their declared
 * defaults.
 */
package com.melsazo.here.model.impl;

import java.util.HashSet;

public class MutableFilterImpl extends FilterImpl {

  public MutableFilterImpl() {
  }

  public MutableFilterImpl(MutableFilterImpl toCopy) {
    copyFrom(toCopy);
  }

  private void copyFrom(MutableFilterImpl existingFilter) {
    mName = existingFilter.mName;
    mFilterType = existingFilter.mFilterType;
    mCategoryId = existingFilter.mCategoryId;
    mEffects = new HashSet<>(existingFilter.getEffects().size());
    // getEffects returns an immutable snapshot; each effect is copied so the two filters do not
    // share effect objects.
    for (EffectImpl existingEffect : existingFilter.getEffects()) {
      mEffects.add(new EffectImpl(existingEffect));
    }
    mEqualizerConfig = new MutableEqualizerConfig(existingFilter.getEqualizerConfig());
  }

  public void setName(String newName) {
    mName = newName;
  }

  public void setType(FilterImpl.FilterType newType) {
    mFilterType = newType;
  }

  public void setCategory(int newCategory) {
    mCategoryId = newCategory;
  }

  public void addEffect(EffectImpl effectToAdd) {
    if (mEffects == null) {
      mEffects = new HashSet<>();
    }

    mEffects.add(effectToAdd);
  }

  public void removeEffect(EffectImpl effectToRemove) {
    if (mEffects != null) {
      // The break leaves the loop right after remove, since continuing to iterate a HashSet
      // changed mid-loop would throw ConcurrentModificationException.
      for (EffectImpl existingEffect : mEffects) {
        if (existingEffect.equals(effectToRemove)) {
          mEffects.remove(existingEffect);
          break;
        }
      }
    }
  }

  /**
   * mFilters is a HashSet keyed by filter ID through FilterImpl.equals, so adding a filter whose
   * ID is already present keeps the existing one.
   */
  public void addFilter(FilterImpl filterToAdd) {
    if (mFilters == null) {
      mFilters = new HashSet<>();
    }

    mFilters.add(filterToAdd);
  }

  /**
   * Removes the stored filter whose ID matches the ID of filterToRemove.
   */
  public void removeFilter(FilterImpl filterToRemove) {
    if (mFilters != null) {
      for (FilterImpl existingFilter : mFilters) {
        if (existingFilter.equals(filterToRemove)) {
          mFilters.remove(existingFilter);
          break;
        }
      }
    }
  }

  public void setEqualizerConfig(MutableEqualizerConfig newConfig) {
    mEqualizerConfig = newConfig;
  }
}
