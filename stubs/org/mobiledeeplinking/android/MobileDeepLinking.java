// Stand-in for MobileDeepLinking-Android: routes the intent's URI by assets/MobileDeepLinkingConfig.json,
// runs the route's handlers on its parameters and starts the route's activity with them as extras.
package org.mobiledeeplinking.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class MobileDeepLinking extends Activity {
    private static final String TAG = "MobileDeepLinking";
    private static final Map<String, Handler> handlers = new HashMap<String, Handler>();

    public static void registerHandler(String name, Handler handler) {
        handlers.put(name, handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }
        List<String> segments = new ArrayList<String>(uri.getPathSegments());
        segments.add(0, uri.getHost());
        try (InputStream in = getAssets().open("MobileDeepLinkingConfig.json")) {
            JSONObject routes = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("routes");
            for (Iterator<String> it = routes.keys(); it.hasNext(); ) {
                String route = it.next();
                Map<String, String> params = match(route.split("/"), segments);
                if (params == null) {
                    continue;
                }
                for (String name : uri.getQueryParameterNames()) {
                    params.put(name, uri.getQueryParameter(name));
                }
                JSONObject target = routes.getJSONObject(route);
                JSONArray names = target.optJSONArray("handlers");
                for (int i = 0; names != null && i < names.length(); i++) {
                    Handler handler = handlers.get(names.getString(i));
                    if (handler != null) {
                        params = handler.execute(params);
                    }
                }
                Intent intent = new Intent().setClassName(this, target.getString("class"));
                for (Map.Entry<String, String> param : params.entrySet()) {
                    intent.putExtra(param.getKey(), param.getValue());
                }
                startActivity(intent);
                return;
            }
            Log.w(TAG, "No route for " + uri);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot route " + uri, e);
        }
    }

    /**
     * Only the segment count, literal segments and :name placeholders are checked here; a route's
     * routeParameters, whose required and regex rules the library enforces, are never read.
     */
    private static Map<String, String> match(String[] route, List<String> segments) {
        if (route.length != segments.size()) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < route.length; i++) {
            if (route[i].startsWith(":")) {
                params.put(route[i].substring(1), segments.get(i));
            } else if (!route[i].equals(segments.get(i))) {
                return null;
            }
        }
        return params;
    }
}
