/*
 * Binds the welcome screen's video view, content container and get-started button to the
 * activity's fields. Button taps go, with the tapped view, to onGetStartedClicked; unbind clears
 * all three fields.
 */
package com.melsazo.hereactivelistening.welcome;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsazo.hereactivelistening.R;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.video, "field 'mVideoView'");
        target.mVideoView = finder.castView(view, R.id.video, "field 'mVideoView'");
        view = finder.findRequiredView(source, R.id.content, "field 'mContentView'");
        // mContentView is a plain View, so it is assigned without castView.
        target.mContentView = view;
        view = finder.findRequiredView(source, R.id.welcome_get_started_button, "field 'mGetStartedButton' and method 'onGetStartedClicked'");
        target.mGetStartedButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                // p0 is the tapped button, passed through as the handler's parameter.
                target.onGetStartedClicked(p0);
            }
        });
    }

    @Override public void unbind(T target) {
        target.mVideoView = null;
        target.mContentView = null;
        target.mGetStartedButton = null;
    }
}
