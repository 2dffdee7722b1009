/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.melsazo.hereactivelistening.settings.logs;

public class LogFileRetriever {
}
