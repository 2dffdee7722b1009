package com.melsazo.hereactivelistening;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Each test runs the app as a new process would, but in this JVM: before the test's App is created, the last one's
 * Parse stops its queue of commands to send later and lets go of its statics (Parse.initialize may run once a process).
 */
public final class HostProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Class<?> parse = Class.forName("com.parse.Parse");
            Field queue = parse.getDeclaredField("eventuallyQueue");
            queue.setAccessible(true);
            if (queue.get(null) != null) {
                Method pause = Class.forName("com.parse.ParseEventuallyQueue").getDeclaredMethod("pause");
                pause.setAccessible(true);
                pause.invoke(queue.get(null));
                queue.set(null, null);
            }
            Method destroy = parse.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
