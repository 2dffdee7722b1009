/*
 * Connects the notification screen's enable and deny buttons to the activity's click handlers. No
 * view is stored, so unbind is empty.
 */
package com.melsazo.hereactivelistening.welcome;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;

public class OnboardingNotificationsActivity$$ViewBinder<T extends OnboardingNotificationsActivity> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.onboarding_notifications_enable_button, "method 'onEnableNotifClick'");
        // DebouncingOnClickListener drops rapid repeated taps, so a quick double tap does not run
        // the handler twice and start the next screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onEnableNotifClick();
            }
        });
        view = finder.findRequiredView(source, R.id.onboarding_notifications_deny_button, "method 'onDenyNotifClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onDenyNotifClick();
            }
        });
    }

    @Override public void unbind(T target) {
    }
}
