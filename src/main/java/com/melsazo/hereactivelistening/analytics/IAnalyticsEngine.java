/*
 * Defines the analytics contract: reportEvent records a named event with string properties, and
 * associateWithUser ties later activity to a user id with string traits. The nested enums give
 * each constant a lower snake_case label, which is the name sent to the analytics backend, so a
 * constant's Java name can change while the recorded label stays the same. Of these enums, only
 * AnalyticsEvent's label is read in the code here, by SegmentAnalyticsEngine as the tracked event
 * name. The reason enums reuse constant names such as Manual and BypassToast, but they are
 * separate types, so each can only be passed where its own type is expected.
 */
package com.melsazo.hereactivelistening.analytics;

import java.util.Map;

public interface IAnalyticsEngine {

    /**
     * Event names as the backend receives them, and labels need not match the constant: SetHighDb
     * is recorded as "set_hidb" and MicPermission as "phone_mic_permission".
     */
    public enum AnalyticsEvent {

        AppForeground("app_foreground"),
        AppBackground("app_background"),
        ViewScreen("view_screen"),
        UserSessionEvent("user_session_event"),
        MicPermission("phone_mic_permission"),
        PushNotifPermission("push_notifs_permission"),

        // Adjustments
        SetVolume("set_volume"),
        SetHighDb("set_hidb"),
        SetEq("set_eq"),
        SetEffect("set_effect"),
        SetFilter("set_filter"),
        ToggleBypass("toggle_bypass"),

        // Bud
        BudsBonded("buds_bonded"),
        BudsConnected("buds_connected"),
        BudsOnOff("buds_on_off");

        /**
         * Package-private, so only classes in this package can read it; editing a string renames
         * the recorded event without touching any caller.
         */
        final String label;

        AnalyticsEvent(String label) {
            this.label = label;
        }
    }

    public enum UserSessionChangedReason {
        SignIn("sign_in"),
        SignUp("sign_up"),
        SignOut("sign_out");

        final String label;

        UserSessionChangedReason(String label) {
            this.label = label;
        }
    }

    public enum BypassChangedReason {
        Manual("manual"),
        BypassToast("bypass_toast");

        final String label;

        BypassChangedReason(String label) {
            this.label = label;
        }
    }

    /**
     * Volume changes list power, case and connection causes alongside manual ones; each label is
     * the constant name in lower snake case, so ConnectionLost gives "connection_lost".
     */
    public enum VolumeChangedReason {
        Manual("manual"),
        Bypass("bypass"),
        BypassToast("bypass_toast"),
        ResetGesture("reset_gesture"),
        InsertedIntoCase("inserted_into_case"),
        RemovedFromCase("removed_from_case"),
        ConnectionLost("connection_lost"),
        ConnectionRestored("connection_restored"),
        ManualPowerOff("manual_power_off"),
        ManualPowerOn("manual_power_on");

        final String label;

        VolumeChangedReason(String label) {
            this.label = label;
        }
    }

    public enum EqChangedReason {
        Manual("manual"),
        ResetButton("reset_button"),
        ResetGesture("reset_gesture"),
        Filter("filter"),
        Bypass("bypass"),
        BypassToast("bypass_toast"),
        InsertedIntoCase("inserted_into_case"),
        RemovedFromCase("removed_from_case"),
        ConnectionLost("connection_lost"),
        ConnectionRestored("connection_restored"),
        ManualPowerOff("manual_power_off"),
        ManualPowerOn("manual_power_on");

        final String label;

        EqChangedReason(String label) {
            this.label = label;
        }
    }

    public enum EffectChangedReason {
        Manual("manual"),
        Filter("filter"),
        ResetButton("reset_button"),
        ResetGesture("reset_gesture"),
        Bypass("bypass"),
        BypassToast("bypass_toast"),
        InsertedIntoCase("inserted_into_case"),
        RemovedFromCase("removed_from_case"),
        ConnectionLost("connection_lost"),
        ConnectionRestored("connection_restored"),
        ManualPowerOff("manual_power_off"),
        ManualPowerOn("manual_power_on");

        final String label;

        EffectChangedReason(String label) {
            this.label = label;
        }
    }

    public enum FilterChangedReason {
        Manual("manual"),
        OtherFilterSelected("other_filter_selected"),
        EqEnabled("eq_enabled"),
        Bypass("bypass"),
        BypassToast("bypass_toast"),
        InsertedIntoCase("inserted_into_case"),
        RemovedFromCase("removed_from_case"),
        ConnectionLost("connection_lost"),
        ConnectionRestored("connection_restored"),
        ManualPowerOff("manual_power_off"),
        ManualPowerOn("manual_power_on");

        final String label;

        FilterChangedReason(String label) {
            this.label = label;
        }
    }

    public enum HiDbChangedReason {
        Manual("manual"),
        Filter("filter");

        final String label;

        HiDbChangedReason(String label) {
            this.label = label;
        }
    }

    public enum BondingSource {
        Onboarding("onboarding"),
        Settings("settings");

        final String label;

        BondingSource(String label) {
            this.label = label;
        }
    }

    public enum DeviceConnectReason {;

        String label;
    }

    public enum Screen {
        VolumeTab("volume_tab"),
        LiveEqTab("live_eq_tab"),
        FiltersTab("filters_tab"),
        OnboardingIntro("onboarding_intro"),
        OnboardingVolume("onboarding_volume"),
        OnboardingEq("onboarding_eq"),
        OnboardingFilters("onboarding_filters"),
        OnboardingPairing("onboarding_pairing"),
        SignInSignUp("sign_in_sign_up"),
        SignIn("sign_in"),
        SignUp("sign_up"),
        JoinWaitlist("join_waitlist");

        final String label;

        Screen(String label) {
            this.label = label;
        }
    }

    /**
     * SegmentAnalyticsEngine accepts a null properties map and sends the event with no properties;
     * ParseAnalyticsEngine ignores both arguments.
     */
    void reportEvent(AnalyticsEvent eventName, Map<String, String> properties);

    /**
     * SegmentAnalyticsEngine treats a null map and an empty map alike and sends the user id
     * without traits.
     */
    void associateWithUser(String userId, Map<String, String> properties);
}
