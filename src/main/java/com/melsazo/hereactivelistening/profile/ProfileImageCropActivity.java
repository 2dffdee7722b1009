/*
 * Crops an image to a square selection and writes it as a JPEG to a URI given by the caller. The
 * caller passes input and output URIs as extras through getNavigationIntent. The crop view loads
 * the input asynchronously, the done button requests the cropped bitmap, and the completion
 * callback compresses it to the output on a background task, then finishes on the UI thread.
 * RESULT_OK is set only after a successful write, so any other result means no new image.
 */
package com.melsazo.hereactivelistening.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.buildconfig.HereBuildConfig;
import com.melsazo.hereactivelistening.infra.BaseActivity;
import com.melsazo.hereactivelistening.infra.ContentView;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

@ContentView(R.layout.activity_crop_image)
public class ProfileImageCropActivity extends BaseActivity
        implements CropImageView.OnGetCroppedImageCompleteListener, CropImageView.OnSetImageUriCompleteListener {

    @Bind(R.id.crop_image_view) CropImageView mCropImageView;
    @Bind(R.id.crop_image_done_button) Button mDoneButton;

    private static final String logTag = ProfileImageCropActivity.class.getSimpleName();

    /**
     * Both extras carry Uri parcelables, which are read back with getParcelableExtra.
     */
    public static final String EXTRA_INPUT_IMAGE_FILE_PATH = "EXTRA_INPUT_IMAGE_FILE_PATH";
    public static final String EXTRA_OUTPUT_CROPPED_IMAGE_FILE_PATH = "EXTRA_OUTPUT_CROPPED_IMAGE_FILE_PATH";

    Uri inputImageUri, outputImageUri;

    @Override
    protected void onCreateEx(@Nullable Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        inputImageUri = getIntent().getParcelableExtra(EXTRA_INPUT_IMAGE_FILE_PATH);
        outputImageUri = getIntent().getParcelableExtra(EXTRA_OUTPUT_CROPPED_IMAGE_FILE_PATH);
        // Without both URIs there is nothing to crop or write, so the activity finishes at once
        // with no result set, and the return skips the view setup.
        if (inputImageUri == null || outputImageUri == null) {
            finish();
            String logMsg = String.format("No image file path given to activity in extras. input=%s, output=%s ",
                            inputImageUri, outputImageUri);
            Log.e(logTag, logMsg);
            return;
        }
        else if (HereBuildConfig.isInternalBuild()) {
            Log.d(logTag, String.format("Input image path =  %s, Output image path = %s", inputImageUri, outputImageUri));
        }
        // An oval overlay with a fixed 1:1 ratio makes the selection square. The listeners are
        // registered before the asynchronous load starts so its completion is not missed.
        mCropImageView.setCropShape(CropImageView.CropShape.OVAL);
        mCropImageView.setFixedAspectRatio(true);
        mCropImageView.setAspectRatio(1, 1);
        mCropImageView.setOnSetImageUriCompleteListener(this);
        mCropImageView.setOnGetCroppedImageCompleteListener(this);
        mCropImageView.setImageUriAsync(inputImageUri);
    }

    public static Intent getNavigationIntent(Context context, Uri inputURI, Uri outputURI) {
        Intent intent = new Intent(context, ProfileImageCropActivity.class);
        intent.putExtra(EXTRA_INPUT_IMAGE_FILE_PATH, inputURI);
        intent.putExtra(EXTRA_OUTPUT_CROPPED_IMAGE_FILE_PATH, outputURI);
        return intent;
    }

    @OnClick(R.id.crop_image_done_button)
    public void onDoneClicked() {
        // Requests a rectangle crop with 1000 by 1000 as the requested size, so the saved image is
        // square and the oval exists only in the overlay. The button stays disabled until
        // onGetCroppedImageComplete runs, which blocks a second request.
        mCropImageView.getCroppedImageAsync(CropImageView.CropShape.RECTANGLE, 1000, 1000);
        mDoneButton.setEnabled(false);
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // A load failure only shows a toast, and the activity stays open.
        if (error != null) {
            Log.e(logTag, "Image load failed", error);
            Toast.makeText(mCropImageView.getContext(),
                    getString(R.string.crop_photo_image_load_failed) + " :" + error.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onGetCroppedImageComplete(CropImageView view, final Bitmap bitmap, Exception error) {
        // The button is re-enabled on every completion so the user can retry after a failure.
        mDoneButton.setEnabled(true);
        if (error == null) {
            Task
                    .callInBackground(new Callable<Void>() {
                        @Override
                        public Void call() throws IOException {
                            // try-with-resources closes the stream even when compress throws, and
                            // the JPEG is written at quality 75.
                            try (OutputStream outputStream = getContentResolver().openOutputStream(outputImageUri)) {
                                // A failed write fails the task, so no RESULT_OK is set.
                                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream)) {
                                    throw new IOException("Cropped photo could not be written");
                                }
                            }
                            Log.d(logTag, String.format("Saved bitmap w:%d h:%d to file",
                                    bitmap.getWidth(), bitmap.getHeight()));
                            return null;
                        }
                    }).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) {
                    // This continuation runs on the UI thread because of the executor passed
                    // below, which the toast, setResult and finish require. The activity finishes
                    // either way, but only a successful write sets RESULT_OK.
                    if (task.isFaulted() || task.isCancelled()) {
                        Log.e(logTag, "Error saving cropped photo", task.getError());
                        Toast.makeText(mCropImageView.getContext(),
                                getString(R.string.crop_photo_image_save_failed) + " :" + task.getError().getLocalizedMessage(),
                                Toast.LENGTH_LONG).show();
                    } else {
                        setResult(Activity.RESULT_OK);
                    }
                    finish();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            // A crop failure keeps the activity open with the button already re-enabled, so the
            // user can try again.
            Log.e(logTag, "Failed to crop image", error);
            Toast.makeText(mCropImageView.getContext(),
                    getString(R.string.crop_photo_image_load_failed) + " :" + error.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

}
