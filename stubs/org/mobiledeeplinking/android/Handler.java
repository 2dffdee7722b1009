// Stand-in for MobileDeepLinking-Android's Handler: a named step run on a route's parameter map.
package org.mobiledeeplinking.android;

import java.util.Map;

public interface Handler {
    Map<String, String> execute(Map<String, String> routeParameters);
}
