/*
 * Frame that inflates its own layout, binds a GIF image and a text view, and shows exactly one of
 * them: the image when selected and the text otherwise. Every constructor runs init, which starts
 * the widget in the unselected state.
 */
package com.melsazo.hereactivelistening.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsazo.hereactivelistening.R;

import pl.droidsonroids.gif.GifImageView;

public class FilterAnimWidget extends FrameLayout {

    @Bind(R.id.filter_widget_image)
    GifImageView mGifImageView;
    @Bind(R.id.filter_widget_text)
    TextView mTextView;

    public FilterAnimWidget(Context context) {
        super(context);
        init(context);
    }

    public FilterAnimWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterAnimWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FilterAnimWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context) {
        // Attaches the inflated layout to this frame. This must happen before binding, so that the
        // child ids can be found.
        LayoutInflater.from(context).inflate(R.layout.filter_widget, this, true);
        ButterKnife.bind(this);
        // Calling the override here sets the initial visibility of both children, with the text
        // shown.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected) {
            // INVISIBLE keeps each hidden child's space in the layout, so toggling selection does
            // not change the widget's size.
            mTextView.setVisibility(INVISIBLE);
            mGifImageView.setVisibility(VISIBLE);
        } else {
            mTextView.setVisibility(VISIBLE);
            mGifImageView.setVisibility(INVISIBLE);
        }
    }
}
