/*
 * Looks up the volume arc and its two labels in the fragment's layout and assigns them to the
 * matching fields, casting each one to the field's declared type. unbind sets all three back to
 * null.
 */
package com.melsazo.hereactivelistening.welcome;

import android.view.View;

import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class OnboardingVolumeFragment$$ViewBinder<T extends OnboardingVolumeFragment> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.volume_control, "field 'mVolumeControl'");
        // castView converts the found View to VolumeArc, the type of mVolumeControl, so a layout
        // with a different widget under this id fails here.
        target.mVolumeControl = finder.castView(view, R.id.volume_control, "field 'mVolumeControl'");
        view = finder.findRequiredView(source, R.id.volume_value, "field 'mVolumeValue'");
        target.mVolumeValue = finder.castView(view, R.id.volume_value, "field 'mVolumeValue'");
        view = finder.findRequiredView(source, R.id.volume_value_sign, "field 'mVolumeValueSign'");
        target.mVolumeValueSign = finder.castView(view, R.id.volume_value_sign, "field 'mVolumeValueSign'");
    }

    @Override public void unbind(T target) {
        target.mVolumeControl = null;
        target.mVolumeValue = null;
        target.mVolumeValueSign = null;
    }
}
