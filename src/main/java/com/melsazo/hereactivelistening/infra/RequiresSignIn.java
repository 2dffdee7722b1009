package com.melsazo.hereactivelistening.infra;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>An annotation that marks the annotated UI element or component as requiring a signed-in user,
 * e.g. Activity's onCreate() methods, Presenter constructors, and so on.</p>
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresSignIn {
}
