package com.melsazo.hereactivelistening.app;

import android.os.Bundle;
import android.os.PersistableBundle;

import org.mobiledeeplinking.android.MobileDeepLinking;

/**
 * Handles deep links and finishes immediately, so this activity is never shown.
 */
public class HereMobileDeepLinking extends MobileDeepLinking {
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        // Called after super.onCreate, so the superclass handles the link before the activity
        // closes.
        finish();
    }
}
