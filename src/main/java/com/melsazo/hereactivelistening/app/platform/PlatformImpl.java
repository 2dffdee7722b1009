/*
 * Gives the model one logger, created with the PlatformImpl and returned by every getLogger call.
 * Each of its methods passes tag, message and throwable straight to the android.util.Log method of
 * the same name and returns Log's result.
 */
package com.melsazo.hereactivelistening.app.platform;

import android.util.Log;

import com.melsazo.here.model.interfaces.ILogger;
import com.melsazo.here.model.interfaces.IPlatform;

/**
 * Android platform services for the model: its logger writes to android.util.Log.
 */
public class PlatformImpl implements IPlatform {

    /**
     * Created once per PlatformImpl, so every caller of getLogger gets the same logger; the logger
     * itself holds no state.
     */
    final ILogger mLogger = new AndroidLogger();

    @Override
    public ILogger getLogger() {
        return mLogger;
    }

    /**
     * Static nested, so a logger keeps no reference to the PlatformImpl that made it.
     */
    static class AndroidLogger implements ILogger {
        @Override
        public int v(String tag, String msg) {
            return Log.v(tag, msg);
        }

        @Override
        public int v(String tag, String msg, Throwable tr) {
            return Log.v(tag, msg, tr);
        }

        @Override
        public int d(String tag, String msg) {
            return Log.d(tag, msg);
        }

        @Override
        public int d(String tag, String msg, Throwable tr) {
            return Log.d(tag, msg, tr);
        }

        @Override
        public int i(String tag, String msg) {
            return Log.i(tag, msg);
        }

        @Override
        public int i(String tag, String msg, Throwable tr) {
            return Log.i(tag, msg, tr);
        }

        @Override
        public int w(String tag, String msg) {
            return Log.w(tag, msg);
        }

        @Override
        public int w(String tag, String msg, Throwable tr) {
            return Log.w(tag, msg, tr);
        }

        /**
         * The only overload without a message: it logs just the tag and the throwable.
         */
        @Override
        public int w(String tag, Throwable tr) {
            return Log.w(tag, tr);
        }

        @Override
        public int e(String tag, String msg) {
            return Log.e(tag, msg);
        }

        @Override
        public int e(String tag, String msg, Throwable tr) {
            return Log.e(tag, msg, tr);
        }
    }
}
