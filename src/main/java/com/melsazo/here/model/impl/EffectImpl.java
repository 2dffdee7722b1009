/*
 * Describes an audio effect mapped from JSON: its identity, name, visibility, enabled flag and a
 * list of parameters. Two instances are equal when their uuid strings match, and hashCode uses the
 * same uuid. The display name and icon come from Android string resources named after the internal
 * name.
 */
package com.melsazo.here.model.impl;

import android.content.Context;

import com.melsazo.here.ContextProvider;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class EffectImpl {

    /**
     * Gives each EffectParam in the list its own copy; from must have a non-null parameter list.
     */
    public EffectImpl(EffectImpl from) {
        mUuid = from.mUuid;
        mName = from.mName;
        mEffectId = from.mEffectId;
        mVisible = from.mVisible;
        mEnabled = from.mEnabled;

        mEffectParams = new ArrayList<>(from.mEffectParams.size());
        for (EffectParam p : from.mEffectParams) {
            mEffectParams.add(new EffectParam(p));
        }
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (! (obj instanceof EffectImpl) ) {
            return false;
        }

        EffectImpl other = (EffectImpl) obj;
        // Only the uuid is compared, so two effects with different names or parameters but the
        // same uuid are equal; a null uuid here throws NullPointerException.
        return this.getUuid().equals(other.getUuid());
    }

    @Override
    public int hashCode() {
        return mUuid.hashCode();
    }

    public enum EffectConfig {
        Active
    }

    /**
     * Package-private no-argument constructor called by EffectImpl_Factory; it leaves every field
     * null or zero.
     */
    @Inject
    EffectImpl() {
    }

    @Expose
    @SerializedName("uuid")
    private String mUuid;

    @Expose
    @SerializedName("name")
    private String mName;

    @Expose
    @SerializedName("effectId")
    private int mEffectId;

    @Expose
    @SerializedName("visible")
    private Boolean mVisible;

    @Expose
    @SerializedName("enabled")
    private Boolean mEnabled;

    @Expose
    @SerializedName("params")
    private List<EffectParam> mEffectParams;

    public String getUuid() { return mUuid; }
    public String getInternalName() { return mName; }

    public String getLocalizedName() {
        // For the name Echo, the lookup key is Effect_Name_Echo. getIdentifier returns 0 when no
        // such string resource exists, and the raw name is then returned.
        String resourceName = "Effect_Name_" + mName;
        Context context = ContextProvider.get();
        int resId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());

        if (resId != 0) {
            return context.getString(resId);
        }

        return mName;
    }

    public String getIcon() {
        String resourceName = "Effect_Icon_" + mName;
        Context context = ContextProvider.get();
        int resId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());

        if (resId != 0) {
            return context.getString(resId);
        }

        // Fallback when no Effect_Icon_ resource matches the name.
        return "#";
    }

    /**
     * Unboxes the Boolean field, so it throws if enabled is null, as after the no-argument
     * constructor; isVisible works the same way.
     */
    public boolean isEnabled() {
        return mEnabled;
    }
    public boolean isVisible() { return mVisible; }
    public int getEffectId() {
        return mEffectId;
    }
    public List<EffectParam> getEffectParams() {
        return mEffectParams;
    }

    public void setEffectParams(List<EffectParam> effectParams) { mEffectParams = effectParams; }
    public void setVisible(Boolean visible) { mVisible = visible; }
    public void setEffectId(int effectId) { mEffectId = effectId; }
    public void setName(String name) { mName = name; }
}
