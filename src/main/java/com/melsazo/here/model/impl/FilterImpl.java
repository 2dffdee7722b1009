/*
 * Holds one filter definition read from JSON assets: its ID, name, type, category, visibility,
 * effects, nested filters, equalizer configuration and biquad component suppressions. After Gson
 * builds an instance, inflate fills the filter's partial effect and suppression entries from
 * master lists, copying full parameters, IDs and biquads. Equality and hashing rest only on the
 * filter ID, so sets of filters deduplicate by ID. The effect and filter set getters return
 * immutable snapshots, while edits go through the MutableFilterImpl subclass.
 */
package com.melsazo.here.model.impl;

import android.content.Context;

import com.melsazo.here.ContextProvider;
import com.google.common.collect.ImmutableSet;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

public class FilterImpl {

  @Expose
  @SerializedName("eqConfig")
  MutableEqualizerConfig mEqualizerConfig;
  @Expose
  @SerializedName("beta")
  boolean mBeta;
  @Expose
  @SerializedName("type")
  FilterType mFilterType;
  @Expose
  @SerializedName("categoryId")
  Integer mCategoryId;
  @Expose
  @SerializedName("filterId")
  String mFilterId;
  @Expose
  @SerializedName("highSPLEnv")
  boolean mHighSplEnv;
  @Expose
  @SerializedName("applicationMode")
  BiquadFilterGroup.ApplicationMode mApplicationMode;
  @Expose
  @SerializedName("effects")
  Set<EffectImpl> mEffects = new HashSet<>();
  @Expose
  @SerializedName("filters")
  Set<FilterImpl> mFilters = new HashSet<>();
  @Expose
  @SerializedName("componentSuppressions")
  List<BiquadFilterGroup> mComponentSuppressions = new ArrayList<>();
  @Expose
  @SerializedName("visible")
  Boolean mVisible;
  @Expose
  @SerializedName("name")
  String mName;

  /**
   * Dagger calls this through FilterImpl_Factory; Gson also uses a no-arg constructor when one
   * exists, so the set and list initializers give empty collections when the JSON omits those
   * keys.
   */
  @Inject
  protected FilterImpl() {
  }

  /**
   * Two filters are equal when their filter IDs are equal, whatever their other fields; hashCode
   * uses the same ID so HashSet membership agrees.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof FilterImpl)) {
      return false;
    }

    FilterImpl that = (FilterImpl) o;
    return mFilterId.equals(that.getFilterId());
  }

  @Override
  public int hashCode() {
    return mFilterId.hashCode();
  }

  public boolean isVisible() {
    return mVisible;
  }

  public Integer getCategoryId() {
    return mCategoryId;
  }

  public String getInternalName() {
    return mName;
  }

  /**
   * Builds a string-resource key from the name and looks it up by identifier; Locale.US keeps
   * lowercasing independent of the device locale. For the name "Deep Bass-2" the key is
   * "Filter_Name_deep_bass_2". getIdentifier returns 0 when no such resource exists, and the raw
   * name is returned instead.
   */
  public String getLocalizedName() {
    String localizationKey = ("Filter_Name_" + mName.toLowerCase(Locale.US)).replace(' ', '_').replace('-', '_');
    Context context = ContextProvider.get();
    int id = context.getResources().getIdentifier(localizationKey, "string", context.getPackageName());
    return (id != 0
        ? context.getString(id)
        : mName);
  }

  public String getFilterId() {
    return mFilterId;
  }

  /**
   * Completes filter data loaded from a per-filter file using master lists: effects are matched to
   * master effects by UUID ignoring case, and suppression groups are matched to master groups by
   * name ignoring case.
   */
  public void inflate(List<EffectImpl> masterEffectList, List<BiquadFilterGroup> masterCompSupList, EqualizerConfig masterEqConfig) {
    // add the effect params from the persisted model to filter's  effects.
    if (mEffects != null) {
      for (EffectImpl filterEffect : mEffects) {
        for (EffectImpl persistedEffect : masterEffectList) {
          if (filterEffect.getUuid().equalsIgnoreCase(persistedEffect.getUuid())) {
            // The merged list starts from copies of every master parameter, so parameters named
            // only by the filter are dropped and the master objects stay untouched. Example:
            // master gain=0, width=1 with filter gain=3 gives gain=3, width=1; a filter value of
            // null keeps the master default.
            List<EffectParam> mergedParams = new ArrayList<>();
            for (EffectParam masterParam : persistedEffect.getEffectParams()) {

              EffectParam mergedParam = new EffectParam(masterParam);

              // Override any of the defaults we might have specified in the per-filter config file
              if (filterEffect.getEffectParams() != null) {
                for (EffectParam filterParam : filterEffect.getEffectParams()) {
                  if (filterParam.getName().equalsIgnoreCase(mergedParam.getName()) && filterParam.getValue() != null) {
                    mergedParam.setValue(filterParam.getValue());
                  }
                }
              }
              mergedParams.add(mergedParam);
            }
            filterEffect.setEffectParams(mergedParams);
            filterEffect.setEffectId(persistedEffect.getEffectId());
            filterEffect.setVisible(persistedEffect.isVisible());
            filterEffect.setName(persistedEffect.getLocalizedName());
            // Only the first master effect with this UUID is used.
            break;
          }
        }
      }
    }

    // Do the same thing for Biquad Filter Groups, to flesh out the data coming from the filters config file.
    if (mComponentSuppressions != null) {
      // Changes are collected and applied after the loop, since adding to or removing from
      // mComponentSuppressions while iterating it would throw ConcurrentModificationException.
      List<BiquadFilterGroup> toRemove = new ArrayList<>();
      List<BiquadFilterGroup> toAdd = new ArrayList<>();
      for (BiquadFilterGroup filterFilterGroup : mComponentSuppressions) {
        for (BiquadFilterGroup persistedFilterGroup : masterCompSupList) {
          // There is no break here, so each same-name master group yields its own replacement.
          if (filterFilterGroup.getName().equalsIgnoreCase(persistedFilterGroup.getName())) {
            // Keep the filter's group but take the biquads from the matching master group
            MutableBiquadFilterGroup replacementBiquadFilterGroup = new MutableBiquadFilterGroup(filterFilterGroup);
            List<BiquadFilter> replacementBiquads = new ArrayList<>();
            for (BiquadFilter persistedBiquadFilter : persistedFilterGroup.getBiquadFilters()) {
              replacementBiquads.add(new BiquadFilter(persistedBiquadFilter));
            }
            replacementBiquadFilterGroup.setBiquadFilters(replacementBiquads);
            toAdd.add(replacementBiquadFilterGroup);
            toRemove.add(filterFilterGroup);
          }
        }
      }
      // Replacements are appended, so matched groups move after the unmatched ones in the list.
      mComponentSuppressions.removeAll(toRemove);
      mComponentSuppressions.addAll(toAdd);
    }
  }

  public Boolean getHighSplEnv() {
    return mHighSplEnv;
  }

  /**
   * Returns a Guava immutable copy: later changes to the filter are not reflected, and writing to
   * it throws UnsupportedOperationException.
   */
  public Set<EffectImpl> getEffects() {
    return ImmutableSet.copyOf(mEffects);
  }

  public Set<FilterImpl> getFilters() {
    return ImmutableSet.copyOf(mFilters);
  }

  public boolean isBeta() {
    return false;
  }

  public BiquadFilterGroup.ApplicationMode getApplicationMode() {
    return mApplicationMode;
  }

  /**
   * Returns the live list, unlike the set getters, so callers' edits change this filter.
   */
  public List<BiquadFilterGroup> getComponentSuppressions() {
    return mComponentSuppressions;
  }

  public MutableEqualizerConfig getEqualizerConfig() {
    return mEqualizerConfig;
  }

  public enum FilterConfig {
    Active,
    DisableOthers,
    ReloadPreviousSettingsOnDisable,
  }

  /**
   * The JSON values are "branded" and "targeted" for the first two constants; the others use their
   * constant names.
   */
  public enum FilterType {
    @SerializedName("branded")
    Branded(0),

    @SerializedName("targeted")
    Targeted(1),

    Component(2),

    Custom(4);

    private int mIntVal;

    FilterType(int intVal) {
      mIntVal = intVal;
    }

    /**
     * Returns the fixed code given in the constructor, not the ordinal: Custom gives 4 while its
     * ordinal is 3.
     */
    public int getIntVal() {
      return mIntVal;
    }
  }
}
