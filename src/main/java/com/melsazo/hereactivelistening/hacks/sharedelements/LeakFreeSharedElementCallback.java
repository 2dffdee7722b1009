/*
 * On Lollipop and later, answers snapshot capture and snapshot view creation by calling
 * LeakFreeSupportSharedElementCallback and returning its results unchanged. The other shared
 * element callbacks keep the framework's inherited behaviour.
 */
package com.melsazo.hereactivelistening.hacks.sharedelements;

import android.annotation.TargetApi;
import android.app.SharedElementCallback;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;

/**
 * SharedElementCallback that forwards snapshot capture and creation to
 * LeakFreeSupportSharedElementCallback.
 *
 * See LeakFreeSupportSharedElementCallback for the implementation.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LeakFreeSharedElementCallback extends SharedElementCallback {
    /**
     * Created with this callback and kept for its whole life, so both snapshot methods use the
     * same support callback instance.
     */
    LeakFreeSupportSharedElementCallback supportCallback = new LeakFreeSupportSharedElementCallback();

    @Override
    public Parcelable onCaptureSharedElementSnapshot(View sharedElement, Matrix viewToGlobalMatrix, RectF screenBounds) {
        return supportCallback.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds);
    }

    @Override
    public View onCreateSnapshotView(Context context, Parcelable snapshot) {
        return supportCallback.onCreateSnapshotView(context, snapshot);
    }
}
