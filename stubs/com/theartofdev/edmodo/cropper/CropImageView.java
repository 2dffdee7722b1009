// Stand-in for Android-Image-Cropper's CropImageView: shows the image with an outline of the crop
// region (the centred largest region of the aspect ratio) and crops it off the main thread.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The crop region cannot be moved or resized by touch in this stub, unlike the library's
 * CropImageView, where the user drags and resizes the crop window.
 */
public class CropImageView extends ImageView {
    public enum CropShape { RECTANGLE, OVAL }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnGetCroppedImageCompleteListener {
        void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CropShape cropShape = CropShape.RECTANGLE;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private Bitmap bitmap;
    private OnSetImageUriCompleteListener setImageUriListener;
    private OnGetCroppedImageCompleteListener croppedImageListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        outlinePaint.setColor(0xFFFFFFFF);
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        invalidate();
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageUriListener = listener;
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        croppedImageListener = listener;
    }

    public void setImageUriAsync(final Uri uri) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Bitmap decoded = null;
            Exception error = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                // Decodes the image at full size with no EXIF rotation, whereas the library
                // samples large images down and turns them upright by their EXIF orientation.
                decoded = BitmapFactory.decodeStream(in);
                if (decoded == null) {
                    error = new IOException("Cannot decode image " + uri);
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = decoded;
            final Exception failure = error;
            mainHandler.post(() -> {
                if (result != null) {
                    bitmap = result;
                    setImageBitmap(result);
                }
                if (setImageUriListener != null) {
                    setImageUriListener.onSetImageUriComplete(this, uri, failure);
                }
            });
        });
    }

    public void getCroppedImageAsync(final CropShape shape, final int reqWidth, final int reqHeight) {
        final Bitmap source = bitmap;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Bitmap cropped = null;
            Exception error = null;
            try {
                if (source == null) {
                    throw new IllegalStateException("No image loaded");
                }
                RectF crop = cropRect(source.getWidth(), source.getHeight());
                Rect sourceRect = new Rect();
                crop.round(sourceRect);
                cropped = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(cropped);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                RectF target = new RectF(0, 0, reqWidth, reqHeight);
                if (shape == CropShape.OVAL) {
                    canvas.drawOval(target, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                }
                canvas.drawBitmap(source, sourceRect, target, paint);
            } catch (Exception e) {
                error = e;
                cropped = null;
            }
            final Bitmap result = cropped;
            final Exception failure = error;
            mainHandler.post(() -> {
                if (croppedImageListener != null) {
                    croppedImageListener.onGetCroppedImageComplete(this, result, failure);
                }
            });
        });
    }

    private RectF cropRect(float width, float height) {
        float ratio = fixedAspectRatio ? aspectRatioX / (float) aspectRatioY : width / height;
        float cropWidth = Math.min(width, height * ratio);
        float cropHeight = cropWidth / ratio;
        return new RectF((width - cropWidth) / 2, (height - cropHeight) / 2, (width + cropWidth) / 2, (height + cropHeight) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF outline = cropRect(bitmap.getWidth(), bitmap.getHeight());
            getImageMatrix().mapRect(outline);
            outline.offset(getPaddingLeft(), getPaddingTop());
            if (cropShape == CropShape.OVAL) {
                canvas.drawOval(outline, outlinePaint);
            } else {
                canvas.drawRect(outline, outlinePaint);
            }
        }
    }
}
