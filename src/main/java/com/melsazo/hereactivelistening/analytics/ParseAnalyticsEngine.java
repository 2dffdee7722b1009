/*
 * Implements the analytics interface with two empty methods, so every event and user association
 * passed to it is dropped; its constructor is marked for injection.
 */
package com.melsazo.hereactivelistening.analytics;

import java.util.Map;

import javax.inject.Inject;

public class ParseAnalyticsEngine implements IAnalyticsEngine {

    @Inject
    public ParseAnalyticsEngine() {
    }

    @Override
    public void reportEvent(AnalyticsEvent eventName, Map<String, String> properties) {

    }

    @Override
    public void associateWithUser(String userId, Map<String, String> properties) {

    }
}
