// Stand-in for ScalableVideoView (com.yqritc.scalablevideoview): a TextureView playing a raw
// resource through MediaPlayer, scaled to fill the view (centre crop).
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private final MediaPlayer player = new MediaPlayer();

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        player.setOnVideoSizeChangedListener((mp, width, height) -> centreCrop(width, height));
    }

    public void setRawData(int rawRes) throws IOException {
        player.setDataSource(getContext(), Uri.parse("android.resource://" + getContext().getPackageName() + "/" + rawRes));
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void prepare(MediaPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    /**
     * This stub always centre-crops; the library's view scales by its scalableType, which can be
     * set in XML or in code.
     */
    private void centreCrop(int videoWidth, int videoHeight) {
        if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.max(getWidth() / (float) videoWidth, getHeight() / (float) videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / getWidth(), videoHeight * scale / getHeight(), getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        player.setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        centreCrop(player.getVideoWidth(), player.getVideoHeight());
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        player.release();
    }
}
