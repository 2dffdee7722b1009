package com.melsazo.hereactivelistening;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The host's AssetManager, as Robolectric's, except that list() names only a folder's own entries, as Android's
 * does; Robolectric's lists every file below the folder by its relative path.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class HostAssetManager extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        if (all == null) return null;
        Set<String> children = new LinkedHashSet<>();
        for (String name : all) {
            children.add(name.split("/", 2)[0]);
        }
        return children.toArray(new String[0]);
    }
}
