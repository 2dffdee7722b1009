/*
 * Forwards analytics to the Segment Analytics library: events become track calls named by the
 * event's label, and user associations become identify calls. Each call looks up the library
 * through the application instance instead of keeping a reference, so it uses whatever singleton
 * App installed during initializeAsync.
 */
package com.melsazo.hereactivelistening.analytics;

import com.melsazo.hereactivelistening.app.App;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.util.Map;

import javax.inject.Inject;

public class SegmentAnalyticsEngine implements IAnalyticsEngine {

    @Inject
    public SegmentAnalyticsEngine() {
    }

    @Override
    public void reportEvent(AnalyticsEvent eventName, Map<String, String> properties) {
        Properties eventProperties = new Properties();
        // A null map yields an event with empty properties instead of failing.
        if (properties != null) {
            eventProperties.putAll(properties);
        }
        getAnalytics().track(eventName.label, eventProperties);
    }

    @Override
    public void associateWithUser(String userId, Map<String, String> properties) {
        Traits traits = null;
        // Null and empty maps both leave traits null, so identify gets no traits; otherwise the
        // map size sets the initial capacity.
        if (properties != null && properties.size() > 0) {
            traits = new Traits(properties.size());
            traits.putAll(properties);
        }
        getAnalytics().identify(userId, traits, null);
    }

    Analytics getAnalytics() {
        return Analytics.with(App.getInstance());
    }

}
