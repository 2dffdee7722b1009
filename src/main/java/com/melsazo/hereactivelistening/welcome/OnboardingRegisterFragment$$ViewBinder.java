/*
 * Binds the register button to mRegisterButton and its click to onRegisterClicked. unbind clears
 * the field again, so the fragment holds no view after unbinding.
 */
package com.melsazo.hereactivelistening.welcome;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;

public class OnboardingRegisterFragment$$ViewBinder<T extends OnboardingRegisterFragment> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description names both the field and the method for the error raised if the id is
        // missing.
        view = finder.findRequiredView(source, R.id.onboarding_register_button, "field 'mRegisterButton' and method 'onRegisterClicked'");
        target.mRegisterButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRegisterClicked();
            }
        });
    }

    @Override public void unbind(T target) {
        target.mRegisterButton = null;
    }
}
