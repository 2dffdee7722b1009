/*
 * Records the last value passed to setScrimsShown so callers can ask whether the scrims are shown.
 * The flag starts false and changes only on calls that go through this override.
 */
package com.melsazo.hereactivelistening.infra;

import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;

public class HereCollapsingToolbarLayout extends CollapsingToolbarLayout {

    private boolean scrimsShown;

    public HereCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public HereCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HereCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        super.setScrimsShown(shown, animate);
        scrimsShown = shown;
    }

    public boolean isScrimShown() {
        return scrimsShown;
    }
}
