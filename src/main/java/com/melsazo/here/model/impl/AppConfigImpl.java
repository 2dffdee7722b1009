package com.melsazo.here.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * App-wide settings loaded from appconfig.json: the URLs of the documents the app links to.
 */
public class AppConfigImpl {

    public enum UrlType {
        ToS,
        PrivacyPolicy,
        Warranty,
        About,
        Help,
        PairingHelpTroubleshooting
    }

    /**
     * Keyed by the UrlType names.
     */
    @Expose
    @SerializedName("urls")
    Map<UrlType, String> mUrls;

    public String getUrl(UrlType urlType) {
        return mUrls.get(urlType);
    }
}
