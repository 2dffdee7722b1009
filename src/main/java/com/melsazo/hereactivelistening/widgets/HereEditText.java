/*
 * Text field that paints a resource background tinted by a valid or an invalid color and draws a
 * line along its bottom edge. init installs the background and padding, then setValid(false)
 * applies the invalid tint, and later setValid calls switch between the two colors. The flag and
 * both colors are saved in a SavedState and reapplied on restore.
 */
package com.melsazo.hereactivelistening.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.EditText;

import com.melsazo.hereactivelistening.R;

public class HereEditText extends EditText {

    @ColorInt
    int   mValidColor;
    @ColorInt
    int   mInvalidColor;
    boolean  mValid;

    Paint    mLinePaint = new Paint();

    public HereEditText(Context context) {
        super(context);
        init();
    }

    public HereEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HereEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Both colors and the background must be in place before setValid, because it reads the colors
     * and calls setColorFilter on getBackground().
     */
    void init() {
        setValidColor(ContextCompat.getColor(getContext(), R.color.textValidColor));
        setInvalidColor( ContextCompat.getColor(getContext(), R.color.lightGrayColor));
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_textfield));
        // Right padding is 0; left, top and bottom come from dimension resources, truncated to
        // whole pixels.
        setPadding(((int) getContext().getResources().getDimension(R.dimen.here_textfield_padding_left)),
                ((int) getContext().getResources().getDimension(R.dimen.here_textfield_padding_top)),
                0,
                ((int) getContext().getResources().getDimension(R.dimen.here_textfield_padding_bottom)));
        setValid(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Uses mLinePaint exactly as constructed; y = getHeight() places the line at the bottom
        // edge.
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), mLinePaint);
    }

    public void setValid(boolean valid) {
        mValid = valid;

        int color = mValid ? mValidColor : mInvalidColor;
        // Under SRC_ATOP a fully transparent color would leave the background unchanged, so CLEAR
        // is used instead to blank it; for example 0x00000000 picks CLEAR. Any other alpha paints
        // the color over the drawable's visible pixels while keeping its shape.
        PorterDuff.Mode mode = Color.alpha(color) == 0 ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC_ATOP;
        getBackground().setColorFilter(color, mode);

        invalidate();
    }

    public void setValidColor(@ColorInt int color) {
        // Only stores the color; the background tint changes when setValid is next called.
        mValidColor = color;
        invalidate();
    }

    public void setInvalidColor(@ColorInt int color) {
        mInvalidColor = color;
        invalidate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        // Keeps the flag and both colors so a restore can rebuild the tint without rerunning
        // init's resource lookups.
        state.mValid = mValid;
        state.mValidColor = mValidColor;
        state.mInvalidColor = mInvalidColor;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State not written by this class goes to the parent unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setValidColor(savedState.mValidColor);
        setInvalidColor(savedState.mInvalidColor);
        // After the colors, so the tint uses the restored ones.
        setValid(savedState.mValid);
    }

    static class SavedState extends BaseSavedState {
        boolean mValid;
        @ColorInt
        int     mValidColor;
        @ColorInt
        int     mInvalidColor;
        /**
         * Required by Parcelable so the system can rebuild a SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Read in the same order writeToParcel writes: the flag as 1 or 0, then the valid
            // color, then the invalid color; changing one order without the other mixes up the
            // values.
            mValid = in.readInt() == 1;
            mValidColor = in.readInt();
            mInvalidColor = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mValid ? 1 : 0);
            out.writeInt(mValidColor);
            out.writeInt(mInvalidColor);
        }
    }
}
