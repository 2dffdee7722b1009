/*
 * Reports the build type by comparing fixed string literals, so each answer is settled at compile
 * time. As written, the dev, beta and internal checks all compare unequal strings and return
 * false, and the debugging and shake-and-send flags follow from them.
 */
package com.melsazo.hereactivelistening.buildconfig;

public class HereBuildConfig {
    public static boolean isInternalBuild() {
        return isDevBuild() ||
                "release".equals("debug");
    }

    public static boolean isDebuggingBuild() {
        return isBetaBuild() || isInternalBuild();
    }

    public static boolean isDevBuild() {
        return ("prod".equalsIgnoreCase("dev"));
    }


    public static boolean isBetaBuild() {
        return ("prod".equalsIgnoreCase("beta"));
    }

    public static boolean isShakeAndSendEnabled() {
        return isDebuggingBuild();
    }

    public static String getBuildIdentifier() {
        // The hash literal has seven characters, not more than 20, so it is used whole.
        String shortCommitHash = "6f671e7".length() > 20
                ? "6f671e7".substring(0, 19)
                : "6f671e7";

        // With debugging off, this yields the short form, "1.3.0 (19)".
        return isDebuggingBuild()
                ? String.format("%s (ver code: %s, job: %s, build num: %s, git: %s)",
                "1.3.0",
                19,
                "local",
                "0",
                shortCommitHash)
                : String.format("%s (%s)", "1.3.0", 19);
    }
}
