/*
 * Dagger scope for bindings kept as one instance per AppGraphComponent; runtime retention keeps
 * the annotation readable through reflection.
 */
package com.melsazo.hereactivelistening.app.modules;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface AppScope {
}
