/*
 * Each level from verbose to error takes a tag and a message, with an optional Throwable; w also
 * accepts a Throwable alone.
 */
package com.melsazo.here.model.interfaces;

/**
 * Interface for abstracting the logging services.
 */
public interface ILogger
{
    int v(String tag, String msg);
    int v(String tag, String msg, Throwable tr);

    int d(String tag, String msg);
    int d(String tag, String msg, Throwable tr);

    int i(String tag, String msg);
    int i(String tag, String msg, Throwable tr);

    int w(String tag, String msg);
    int w(String tag, String msg, Throwable tr);
    int w(String tag, Throwable tr);

    int e(String tag, String msg);
    int e(String tag, String msg, Throwable tr);
}
