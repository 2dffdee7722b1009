/*
 * Connects the mic permission screen's allow and deny buttons to the activity's handler methods
 * when bind runs against its views. No view fields are kept, so unbind has nothing to clear.
 */
package com.melsazo.hereactivelistening.welcome;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;

public class OnboardingMicPermissionActivity$$ViewBinder<T extends OnboardingMicPermissionActivity> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the layout lacks this id, so
        // renaming the button id or the handler method breaks binding.
        view = finder.findRequiredView(source, R.id.onboarding_mic_permission_allow_button, "method 'onAllowMicPermClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onAllowMicPermClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.onboarding_mic_permission_deny_button, "method 'onDenyMicPermClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onDenyMicPermClicked();
            }
        });
    }

    @Override public void unbind(T target) {
    }
}
