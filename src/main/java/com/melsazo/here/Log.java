/*
 * Static logging facade shaped like android.util.Log that forwards each call, and its int return
 * value, to the ILogger taken from the model component.
 */
package com.melsazo.here;

import com.melsazo.here.model.interfaces.ILogger;

public final class Log
{
    /**
     * Read once when the class initialises, so ContextProvider.init must already have received a
     * context providing a ModelComponent; otherwise the first use of Log fails in the static
     * initialiser.
     */
    static ILogger logger = ContextProvider.getModelComponent().getLogger();

    public static int v(String tag, String msg)
    {
        return logger.v(tag, msg);
    }

    public static int v(String tag, String msg, Throwable tr)
    {
        return logger.v(tag, msg, tr);
    }

    public static int d(String tag, String msg)
    {
        return logger.d(tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr)
    {
        return logger.d(tag, msg, tr);
    }

    public static int i(String tag, String msg)
    {
        return logger.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr)
    {
        return logger.i(tag, msg, tr);
    }

    public static int w(String tag, String msg)
    {
        return logger.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr)
    {
        return logger.w(tag, msg, tr);
    }

    public static int w(String tag, Throwable tr)
    {
        return logger.w(tag, tr);
    }

    public static int e(String tag, String msg)
    {
        return logger.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr)
    {
        return logger.e(tag, msg, tr);
    }
}
