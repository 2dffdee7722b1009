// Stand-in for Crashlytics core (com.crashlytics.android.core): keeps only its disabled flag.
package com.crashlytics.android.core;

public class CrashlyticsCore {
    /**
     * Only stored here; the real core uses it to switch off crash reporting.
     */
    final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
