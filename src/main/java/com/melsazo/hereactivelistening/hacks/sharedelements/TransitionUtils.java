package com.melsazo.hereactivelistening.hacks.sharedelements;

import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.View;

/**
 * Utility functions for developers writing shared element transitions.
 */
public class TransitionUtils {

    /**
     * This is the pixel cap for created bitmaps: 1,048,576 pixels, which is 4 MB at the 4 bytes
     * per pixel of ARGB_8888.
     */
    private static int MAX_BITMAP_PIXELS = 1024 * 1024;

    /**
     * Merges the given transitions into a TransitionSet. null transitions are skipped.
     * If there is only one non-null transition, that transition will be returned.
     * If there are no non-null transitions, null will be returned.
     *
     * @param transitions The transitions to merge.
     */
    public static Transition mergeTransitions(Transition... transitions) {
        int count = 0;
        int index = -1;
        // The first pass counts non-null entries. index ends at the last one, which is the single
        // entry returned when count is 1.
        for (int i = 0; i < transitions.length; i++) {
            if (transitions[i] != null) {
                count++;
                index = i;
            }
        }
        if (count == 0) {
            return null;
        } else if (count == 1) {
            return transitions[index];
        } else {
            TransitionSet transitionSet = new TransitionSet();
            // Non-null transitions are added in their argument order.
            for (int i = 0; i < transitions.length; i++) {
                if (transitions[i] != null) {
                    transitionSet.addTransition(transitions[i]);
                }
            }
            return transitionSet;
        }
    }

    /**
     * Creates a Bitmap given a Drawable. Returns null if the drawable has no intrinsic size.
     * A BitmapDrawable that needs no scaling returns its own Bitmap; otherwise the drawable
     * is drawn into a new Bitmap, scaled down to at most MAX_BITMAP_PIXELS pixels.
     *
     * @param drawable The source of the Bitmap.
     */
    public static Bitmap createDrawableBitmap(Drawable drawable) {
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = null;
        if (width > 0 && height > 0) {
            // The scale applies to each side, so the pixel count shrinks by its square. For
            // example, 2048x1024 is 2,097,152 pixels, giving scale 0.5 and a 1024x512 bitmap.
            float scale = Math.min(1, (float) MAX_BITMAP_PIXELS / (float) (width * height));
            // When no scaling is needed, the drawable's own Bitmap is returned, not a copy.
            if ((drawable instanceof BitmapDrawable) && scale == 1) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                int bitmapWidth = (int) (scale * width);
                int bitmapHeight = (int) (scale * height);
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Drawing uses the drawable's bounds, so they are set to the bitmap size and then
                // restored for wherever else the drawable is shown.
                Rect bounds = drawable.getBounds();
                int left = bounds.left;
                int top = bounds.top;
                int right = bounds.right;
                int bottom = bounds.bottom;
                drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                drawable.draw(canvas);
                drawable.setBounds(left, top, right, bottom);
            }
        }
        return bitmap;
    }

    /**
     * Creates a Bitmap from a given View and transformation within the view. This View should
     * be as complete as possible with respect to graphical output, save that which is
     * transformed. Only the contents drawn in the range specified by bounds within view.
     *
     * @param view      The View to draw into the Bitmap.
     * @param matrix    The transformation to apply to the View to get the correct output.
     * @param bounds    The bounds of the transformed View in view coordinates.
     */
    public static Bitmap createViewBitmap(View view, Matrix matrix, RectF bounds) {
        Bitmap bitmap = null;
        // A size that rounds to zero in either direction yields null.
        int bitmapWidth = Math.round(bounds.width());
        int bitmapHeight = Math.round(bounds.height());
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            float scale = Math.min(1,
                    (float) MAX_BITMAP_PIXELS / (float) (bitmapWidth * bitmapHeight));
            bitmapWidth = (int) (bitmapWidth * scale);
            bitmapHeight = (int) (bitmapHeight * scale);
            // The matrix passed in is modified in place. Translating the bounds origin to 0,0
            // before scaling keeps the scaled content inside the bitmap.
            matrix.postTranslate(-bounds.left, -bounds.top);
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.concat(matrix);
            view.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Evaluates between two transformation Matrices. This should be used when animating
     * image or View transformation Matrices.
     */
    public static class MatrixEvaluator implements TypeEvaluator<Matrix> {
        float[] v0 = new float[9];
        float[] v1 = new float[9];
        Matrix mResult = new Matrix();

        @Override
        public Matrix evaluate(float fraction, Matrix src, Matrix dst) {
            src.getValues(v0);
            dst.getValues(v1);
            for (int i = 0; i < 9; i++) {
                float diff = v1[i] - v0[i];
                // Each of the nine values is interpolated linearly: fraction 0 gives src and 1
                // gives dst. v1 is reused as the output buffer.
                v1[i] = v0[i] + (fraction * diff);
            }
            // Every call returns the same mResult instance and overwrites the previous result, so
            // callers that keep a value must copy it.
            mResult.setValues(v1);
            return mResult;
        }
    }

}
