/*
 * Declares each stored preference with its key, value class and default value, plus the operations
 * a preference manager offers on them. Every constant currently holds a Boolean, and only
 * IsFirstAppRun defaults to true.
 */
package com.melsazo.hereactivelistening.preferences;

public interface IDopplerPreferencesManager {
    public static enum Preference {
        IsFirstAppRun("IsFirstAppRun", Boolean.class, true),
        HasPairedDeviceAtLeastOnce("HasPairedDeviceAtLeastOnce", Boolean.class, false),
        HasFinishedOnboardingCompletely("HasFinishedOnboardingCompletely", Boolean.class, false),
        PushNotifEnabled("PushNotifEnabled", Boolean.class, false),
        MicrophoneAccessEnabled("MicrophoneAccessEnabled", Boolean.class, false),
        HasShownHiDbDialog("HasShownHiDbDialog", Boolean.class, false);

        <T> Preference(String key, Class<T> valueClass, T defaultValue) {
            this.key = key;
            this.valueClass = valueClass;
            this.defaultValue = defaultValue;
        }

        String key;
        Class valueClass;
        Object defaultValue;

        public String getKey() {
            return key;
        }

        public Class getValueClass() {
            return valueClass;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }

    }

    void clearAllPreferences();
    boolean hasPreference(Preference preference);
    /**
     * Returns the stored value, or the constant's default if none is stored; callers cast the
     * result to the value class.
     */
    Object getPreference(Preference preference);
    /**
     * The value must be an instance of the preference's value class.
     */
    void setPreference(Preference preference, Object value);
}
