package com.melsazo.hereactivelistening.hacks.sharedelements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.SharedElementCallback;
import android.view.View;
import android.widget.ImageView;

/**
 * SharedElementCallback whose snapshots match the default ones, except that snapshot views are
 * made with the application context: a snapshot view the transition framework keeps after the
 * activity is gone then does not keep the activity alive.
 */
public class LeakFreeSupportSharedElementCallback extends SharedElementCallback {
    private static final String BUNDLE_SNAPSHOT_BITMAP = "sharedElement:snapshot:bitmap";
    private static final String BUNDLE_SNAPSHOT_IMAGE_SCALETYPE = "sharedElement:snapshot:imageScaleType";
    private static final String BUNDLE_SNAPSHOT_IMAGE_MATRIX = "sharedElement:snapshot:imageMatrix";

    /**
     * An ImageView without a visible background is captured as its drawable's bitmap with its scale
     * type (and matrix) in a Bundle; any other view as a Bitmap of how it is drawn on screen.
     */
    @Override
    public Parcelable onCaptureSharedElementSnapshot(View sharedElement, Matrix viewToGlobalMatrix, RectF screenBounds) {
        if (sharedElement instanceof ImageView) {
            ImageView imageView = (ImageView) sharedElement;
            Drawable drawable = imageView.getDrawable();
            Drawable background = imageView.getBackground();
            if (drawable != null && (background == null || background.getAlpha() == 0)) {
                Bitmap bitmap = TransitionUtils.createDrawableBitmap(drawable);
                if (bitmap != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(BUNDLE_SNAPSHOT_BITMAP, bitmap);
                    bundle.putString(BUNDLE_SNAPSHOT_IMAGE_SCALETYPE, imageView.getScaleType().toString());
                    if (imageView.getScaleType() == ImageView.ScaleType.MATRIX) {
                        float[] values = new float[9];
                        imageView.getImageMatrix().getValues(values);
                        bundle.putFloatArray(BUNDLE_SNAPSHOT_IMAGE_MATRIX, values);
                    }
                    return bundle;
                }
            }
        }
        // createViewBitmap changes the matrix it is given, so it gets a copy.
        return TransitionUtils.createViewBitmap(sharedElement, new Matrix(viewToGlobalMatrix), screenBounds);
    }

    /**
     * A Bundle snapshot becomes an ImageView, a Bitmap snapshot a View with the bitmap as its
     * background; anything else gives null.
     */
    @Override
    public View onCreateSnapshotView(Context context, Parcelable snapshot) {
        Context appContext = context.getApplicationContext();
        if (snapshot instanceof Bundle) {
            Bundle bundle = (Bundle) snapshot;
            Bitmap bitmap = bundle.getParcelable(BUNDLE_SNAPSHOT_BITMAP);
            if (bitmap == null) {
                return null;
            }
            ImageView imageView = new ImageView(appContext);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.valueOf(bundle.getString(BUNDLE_SNAPSHOT_IMAGE_SCALETYPE)));
            if (imageView.getScaleType() == ImageView.ScaleType.MATRIX) {
                Matrix matrix = new Matrix();
                matrix.setValues(bundle.getFloatArray(BUNDLE_SNAPSHOT_IMAGE_MATRIX));
                imageView.setImageMatrix(matrix);
            }
            return imageView;
        }
        if (snapshot instanceof Bitmap) {
            View view = new View(appContext);
            view.setBackground(new BitmapDrawable(appContext.getResources(), (Bitmap) snapshot));
            return view;
        }
        return null;
    }
}
