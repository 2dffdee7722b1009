// Stand-in for Crashlytics (com.crashlytics.android): nothing is reported; it keeps its core and the keys set on it.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Crashlytics extends Kit {
    static final Map<String, String> keys = Collections.synchronizedMap(new HashMap<String, String>());

    final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /**
     * Only stored in the map here, whereas the real Crashlytics attaches the key to crash reports.
     */
    public static void setString(String key, String value) {
        keys.put(key, value);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
