// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric SDK is not served by any registry).
package io.fabric.sdk.android;

public abstract class Kit {
}
