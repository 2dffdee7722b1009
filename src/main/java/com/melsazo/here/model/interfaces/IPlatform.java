/*
 * Supplies platform services to the model; here that is only the logger.
 */
package com.melsazo.here.model.interfaces;

public interface IPlatform
{
    ILogger getLogger();
}
