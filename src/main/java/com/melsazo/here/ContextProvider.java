/*
 * Keeps one Context in a static field set by init; getModelComponent casts that context to
 * ModelComponentProvider, so init must first receive a context implementing it.
 */
package com.melsazo.here;

import android.content.Context;

import com.melsazo.here.model.ModelComponent;
import com.melsazo.here.model.ModelComponentProvider;

public class ContextProvider
{
    static Context context;

    public static void init(Context context) {
        ContextProvider.context = context;
    }

    public static Context get() {
        return context;
    }

    public static ModelComponent getModelComponent() {
        return ((ModelComponentProvider)context).getModelComponent();
    }
}
