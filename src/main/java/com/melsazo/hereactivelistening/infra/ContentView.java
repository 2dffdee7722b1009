/*
 * Names a layout resource that BaseActivity and BaseFragment read from a class through reflection
 * and inflate.
 */
package com.melsazo.hereactivelistening.infra;

import android.support.annotation.LayoutRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention is what lets getDeclaredAnnotations see this annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView
{
    @LayoutRes
    int value() default -1;
}
