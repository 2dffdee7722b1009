/*
 * Row view with an icon button and a text label, whose fields are filled by ButterKnife once the
 * layout has been inflated. The text setters skip a child that is not bound yet. The click,
 * enabled and clickable overrides pass each setting to the row itself and to both children.
 */
package com.melsazo.hereactivelistening.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

public class EffectListItem extends LinearLayoutCompat {

    @Bind(R.id.effectIcon)
    Button mEffectIcon;
    @Bind(R.id.effectLabel)
    TextView mEffectLabel;

    public EffectListItem(Context context) {
        super(context);
        init();
    }

    public EffectListItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EffectListItem(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {

    }

    public void setIconText(String text) {
        // Does nothing when called before onFinishInflate has bound the icon.
        if (mEffectIcon != null) {
            mEffectIcon.setText(text);
        }
    }

    public void setLabelText(String text) {
        if (mEffectLabel != null) {
            mEffectLabel.setText(text);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding waits until inflation completes, because the children are only found by id after
        // that.
        ButterKnife.bind(this);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // The bound children are used without a null check, so onFinishInflate must have run
        // first. The same listener then fires for taps on the row, the icon or the label.
        super.setOnClickListener(onClickListener);
        mEffectIcon.setOnClickListener(onClickListener);
        mEffectLabel.setOnClickListener(onClickListener);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Children follow the row's enabled state, so a disabled row also greys out and blocks its
        // icon and label.
        mEffectIcon.setEnabled(enabled);
        mEffectLabel.setEnabled(enabled);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        mEffectIcon.setClickable(clickable);
        mEffectLabel.setClickable(clickable);
    }
}
