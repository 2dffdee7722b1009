/*
 * A filter category read from JSON, with an id, an internal name, an optional parent id, a badge
 * string and a visibility level. Its localized name comes from the string resource named
 * FilterCategory_Name_ plus the internal name, and falls back to the raw name when no such
 * resource exists.
 */
package com.melsazo.here.model.impl;

import android.content.Context;

import com.melsazo.here.ContextProvider;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FilterCategoryImpl {


    @Expose
    @SerializedName("categoryId")
    private int mCategoryId;

    @Expose
    @SerializedName("name")
    private String mName;

    /**
     * Uses Integer rather than int, so an absent parent stays null instead of becoming 0.
     */
    @Expose
    @SerializedName("parentId")
    private Integer mParentId;

    @Expose
    @SerializedName("badge")
    private String mBadge;

    /**
     * The SerializedName values map the JSON strings always and beta to these constants.
     */
    public enum FilterCategoryVisibility {
        @Expose
        @SerializedName("always")
        Always,

        @Expose
        @SerializedName("beta")
        Beta
    }

    @Expose
    @SerializedName("visibility")
    private FilterCategoryVisibility mVisibility;

    public int getCategoryId() { return mCategoryId; }

    public String getLocalizedName() {
        String resourceName = "FilterCategory_Name_" + mName;
        Context context = ContextProvider.get();
        int resId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());

        if (resId != 0) {
            return context.getString(resId);
        }

        return mName;
    }

    public String getInternalName() { return mName; }
    public Integer getParentId() { return mParentId; }
    public String getBadge() { return mBadge; }
    public FilterCategoryVisibility getVisibility() { return mVisibility; }
}
