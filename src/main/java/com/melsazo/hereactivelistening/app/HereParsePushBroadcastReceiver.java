/*
 * Hooks into Parse push handling. A notification is built only when the stored PushNotifEnabled
 * preference is Boolean true. Opening a push records an app-open event, then launches either a
 * view of the payload's "uri" or the receiver's default activity, with that activity's parent
 * stack behind it.
 */
package com.melsazo.hereactivelistening.app;

import android.app.Activity;
import android.app.Notification;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.melsazo.hereactivelistening.preferences.IDopplerPreferencesManager;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class HereParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {

    private static final String logTag = HereParsePushBroadcastReceiver.class.getSimpleName();

    @Override
    protected void onPushReceive(Context context, Intent intent) {

        super.onPushReceive(context, intent);
    }

    @Override
    protected Notification getNotification(Context context, Intent intent) {

        // The preference comes back as an untyped Object, so its type is checked below rather than
        // cast directly.
        Object enabledStatus = App.getInstance().getAppGraphComponent().getPreferencesManager()
            .getPreference(IDopplerPreferencesManager.Preference.PushNotifEnabled);

        // A missing or non-Boolean value counts as disabled, the same as false.
        if (enabledStatus instanceof Boolean && (Boolean) enabledStatus) {
            return super.getNotification(context, intent);
        }

        // With null, no notification is built for this push.
        return null;
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {

        ParseAnalytics.trackAppOpenedInBackground(intent);

        // uri stays null when the payload has no "uri" key or cannot be parsed as JSON. The null
        // fallback passed to optString keeps a missing key as null rather than an empty string.
        String uri = null;
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("com.parse.Data"));
            uri = json.optString("uri", null);
        } catch (JSONException ex) {
            Log.e(logTag, "Unexpected JSONException when receiving push data: ", ex);
        }

        Class<? extends Activity> cls = getActivity(context, intent);
        Intent activityIntent;
        // With a uri, the system chooses the handler for ACTION_VIEW; otherwise the default
        // activity class is targeted directly. Either way, cls still supplies the parent stack.
        if (uri != null) {
            activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        } else {
            activityIntent = new Intent(context, cls);
        }
        // The push extras, including the raw payload, are copied so the launched screen can read
        // them.
        activityIntent.putExtras(intent.getExtras());
        startActivities(context, cls, activityIntent);
    }

    /**
     * Builds a back stack of cls's declared parent activities and puts intent on top, so Back
     * walks up through those parents.
     */
    public static void startActivities(Context context, Class<? extends Activity> cls, Intent intent) {

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(cls);
        stackBuilder.addNextIntent(intent);
        stackBuilder.startActivities();
    }
}
