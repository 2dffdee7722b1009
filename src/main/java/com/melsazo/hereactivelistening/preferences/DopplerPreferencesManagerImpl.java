/*
 * Keeps the Preference enum values in the app's default SharedPreferences, each under its
 * constant's key. Every constant maps to one shared accessor, which picks the typed put or get
 * call from the constant's value class. getPreference falls back to the enum default when the key
 * is absent; setPreference checks the value's type before writing. Writes use commit, so they
 * finish before the call returns.
 */
package com.melsazo.hereactivelistening.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class DopplerPreferencesManagerImpl implements IDopplerPreferencesManager {

    /**
     * Reads and writes one preference's value in storage.
     */
    interface PreferenceAccessor<T> {
        void writeValue(Preference pref, T value);
        T readValue(Preference pref);
    }

    //region Application references
    @Inject DopplerPreferencesManagerImpl(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        accessors = new HashMap<>();
        // Field initializers run before this body, so accessor is already set when the loop stores
        // it for every constant.
        for (Preference pref : Preference.values()) {
            accessors.put(pref, accessor);
        }
    }
    SharedPreferences preferences;
    private Map<Preference, PreferenceAccessor> accessors;
    //endregion

    @Override
    public void clearAllPreferences() {
        // Removes every key in the default preferences file, including keys that belong to no enum
        // constant.
        preferences.edit().clear().commit();
    }

    @Override
    public boolean hasPreference(Preference preference) {
        return preferences.contains(preference.getKey());
    }

    @Override
    public Object getPreference(Preference preference) {
        // A key that was never written, or was cleared, yields the enum's default instead of the
        // accessor's fallback.
        if (!hasPreference(preference))
            return preference.getDefaultValue();
        return accessors.get(preference).readValue(preference);
    }

    @Override
    public void setPreference(Preference preference, Object value) {
        // The value must be an instance of the declared class; for example, passing an Integer for
        // a Boolean preference throws IllegalArgumentException before anything is written.
        if (!preference.getValueClass().isInstance(value)) {
            throw new IllegalArgumentException("Value for pref " + preference.toString() +
                    " is of type " + value.getClass() + "  but should be of type " + preference.getValueClass());
        }
        accessors.get(preference).writeValue(preference, value);
    }

    PreferenceAccessor accessor = new PreferenceAccessor() {

        @Override
        public void writeValue(Preference pref, Object value) {
            Class valueClass = pref.getValueClass();
            String key = pref.getKey();
            SharedPreferences.Editor editor = preferences.edit();
            // Value classes other than String, int, float or boolean put nothing, but commit still
            // runs.
            if (String.class.isAssignableFrom(valueClass)) {
                editor.putString(key, (String)value);
            } else if (int.class.isAssignableFrom(valueClass) || Integer.class.isAssignableFrom(valueClass)) {
                editor.putInt(key, (Integer)value);
            } else if (float.class.isAssignableFrom(valueClass) || Float.class.isAssignableFrom(valueClass)) {
                editor.putFloat(key, (Float)value);
            } else if (boolean.class.isAssignableFrom(valueClass) || Boolean.class.isAssignableFrom(valueClass)) {
                editor.putBoolean(key, (Boolean)value);
            }
            editor.commit();
        }

        @Override
        public Object readValue(Preference pref) {
            // These fallbacks show up only if readValue runs for an absent key, which
            // getPreference prevents by checking hasPreference first.
            final float DEFAULT_FLOAT = -559038737f;
            final int DEFAULT_INT = 0xdeadbeef;
            Object retVal = null;
            Class valueClass = pref.getValueClass();
            String key = pref.getKey();
            if (String.class.isAssignableFrom(valueClass)) {
                retVal = preferences.getString(key, null);
            } else if (int.class.isAssignableFrom(valueClass) || Integer.class.isAssignableFrom(valueClass)) {
                retVal = preferences.getInt(key, DEFAULT_INT);
            } else if (float.class.isAssignableFrom(valueClass) || Float.class.isAssignableFrom(valueClass)) {
                retVal = preferences.getFloat(key, DEFAULT_FLOAT);
            } else if (boolean.class.isAssignableFrom(valueClass) || Boolean.class.isAssignableFrom(valueClass)) {
                retVal = preferences.getBoolean(key, false);
            }
            // Null for a String preference with no value, or for an unsupported value class.
            return retVal;
        }
    };
}
