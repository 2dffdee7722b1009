/*
 * Draws a colored disc with a centered text symbol on top. initAttributes reads the underlay
 * color, tint, text and size from the CircularImgSymbolView styleable, then builds a LinearLayout
 * holding one TextView in the icon font. That layout is never added to the view hierarchy, so this
 * view measures, lays out and draws it itself in onMeasure, onSizeChanged and onDraw. setText
 * shows the symbol only when the text is non-empty.
 */
package com.melsazo.hereactivelistening.infra;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsazo.hereactivelistening.R;
import com.mikhaellopez.circularimageview.CircularImageView;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class CircularImgSymbolView extends CircularImageView
{
    private LinearLayout container;
    private TextView symbolText;
    private Paint circlePaint;

    public CircularImgSymbolView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CircularImgSymbolView(Context context, AttributeSet attrs, int defaultStyle)
    {
        super(context, attrs, defaultStyle);
        initAttributes(context, attrs, defaultStyle);
    }

    public CircularImgSymbolView(Context context, AttributeSet attrs, int defaultStyle, int defStyleRes)
    {
        super(context, attrs, defaultStyle);
        initAttributes(context, attrs, defaultStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle)
    {
        // Missing attributes default to a transparent underlay, white text and size 50. The
        // TypedArray is recycled right after the reads.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImgSymbolView, defStyle, 0);

        int backgroundColor = a.getColor(R.styleable.CircularImgSymbolView_symbolUnderlay, Color.TRANSPARENT);
        int textColor = a.getColor(R.styleable.CircularImgSymbolView_symbolTint, Color.WHITE);

        String text = a.getString(R.styleable.CircularImgSymbolView_symbolText);
        float textSize = a.getDimension(R.styleable.CircularImgSymbolView_symbolTextSize, 50.0f);

        a.recycle();

        circlePaint = new Paint();
        circlePaint.setColor(backgroundColor);

        LinearLayout.LayoutParams symbolViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        container = new LinearLayout(context);

        symbolText = new TextView(context);
        symbolText.setVisibility(View.INVISIBLE);
        symbolText.setLayoutParams(symbolViewLayout);
        symbolText.setTextColor(textColor);
        symbolText.setTextSize(textSize);
        // setText needs symbolText, so it must come after the TextView is built; missing or empty
        // text leaves the symbol invisible.
        setText(text);
        CalligraphyUtils.applyFontToTextView(context, symbolText, context.getString(R.string.font_path_icon));

        container.addView(symbolText);
        container.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The container is not a child view, so it is given this view's full bounds by hand; its
        // CENTER gravity then puts the symbol in the middle.
        container.layout(0, 0, w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        container.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The disc uses half the smaller side and is anchored at the top-left. Example: a 100×60
        // view gives radius 30 and a circle centered at (30, 30). The container is drawn over it.
        int radius = (getWidth() < getHeight()) ? getWidth() : getHeight();
        radius /= 2;
        canvas.drawCircle(radius, radius, radius, circlePaint);
        container.draw(canvas);
    }

    public void setText(CharSequence text)
    {
        // invalidate() makes the next onDraw paint the new text.
        symbolText.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        symbolText.setText(text);
        invalidate();
    }
}
