// Stand-in for Fabric (io.fabric.sdk.android): no crash-reporting service; it only keeps the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static volatile Fabric singleton;

    final Context context;
    final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context.getApplicationContext(), kits);
        }
        return singleton;
    }
}
