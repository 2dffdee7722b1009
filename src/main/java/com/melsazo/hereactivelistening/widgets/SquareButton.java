/*
 * Button that always measures as a square whose side is the smaller of the two offered sizes,
 * after an unconstrained side has been filled in from the other side.
 */
package com.melsazo.hereactivelistening.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class SquareButton extends Button {
    public SquareButton(Context context) {
        super(context);
    }

    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // An UNSPECIFIED side has no useful size, so it copies the other; if both are UNSPECIFIED,
        // height copies width.
        if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        } else if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = height;
        }

        // Both sides become EXACTLY the smaller size: a width of at most 300 and a height of
        // exactly 200 gives 200 by 200.
        int minDimension =  Math.min(width, height);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(minDimension, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(minDimension, MeasureSpec.EXACTLY)
        );
    }
}
