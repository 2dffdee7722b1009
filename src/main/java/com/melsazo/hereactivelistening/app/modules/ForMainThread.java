package com.melsazo.hereactivelistening.app.modules;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Uniquely identifies dependencies that will run on the main thread.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ForMainThread {
}
