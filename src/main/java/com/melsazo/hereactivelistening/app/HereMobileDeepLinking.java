package com.melsazo.hereactivelistening.app;

import android.os.Bundle;

import org.mobiledeeplinking.android.MobileDeepLinking;

/**
 * Handles deep links and finishes immediately, so this activity is never shown.
 */
public class HereMobileDeepLinking extends MobileDeepLinking {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate, so the superclass handles the link before the activity
        // closes.
        finish();
    }
}
