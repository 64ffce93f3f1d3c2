/*
 * Shows the WebRTC stream in a zoomable texture view. Each frame passed to onFrame goes to an
 * EglRenderer, which draws into the view's SurfaceTexture. When the rotated frame size changes,
 * the new size is posted to the zoom logic. The EGL surface is made either in init, if the texture
 * already exists, or later in onSurfaceTextureAvailable, and it is released when the texture is
 * destroyed.
 */
package com.bradalia.luna.ui.main.doorbell;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.welriro.IVVideoPlayer.IVZoomTextureView;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * The zoomable stream view, which also draws WebRTC frames: an EglRenderer draws into the view's
 * SurfaceTexture, and each new frame size is handed to the zoom logic.
 */
public class TextureViewRenderer extends IVZoomTextureView implements VideoSink, TextureView.SurfaceTextureListener {
    public final EglRenderer eglRenderer = new EglRenderer("TextureViewRenderer");
    /**
     * These hold the last rotated frame size seen and start at 0, so the first frame with a
     * non-zero size counts as a change.
     */
    public int frameWidth;
    public int frameHeight;

    public TextureViewRenderer(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Must be called before frames arrive. rendererEvents is not used.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        eglRenderer.init(sharedContext, configAttributes, drawer);
        // The texture exists only once the view has been laid out. If it is still null here,
        // onSurfaceTextureAvailable creates the EGL surface when the texture arrives.
        SurfaceTexture texture = getSurfaceTexture();
        if (texture != null) {
            eglRenderer.createEglSurface(texture);
        }
    }

    public void release() {
        eglRenderer.release();
    }

    @Override
    public void onFrame(VideoFrame frame) {
        final int width = frame.getRotatedWidth();
        final int height = frame.getRotatedHeight();
        if (width != frameWidth || height != frameHeight) {
            frameWidth = width;
            frameHeight = height;
            // post moves the zoom update onto the view's UI thread, whatever thread delivers
            // frames. Only a size change posts: 640x480 followed by 480x640 posts once for each,
            // and repeated 640x480 frames post nothing.
            post(() -> update(width, height, false));
        }
        eglRenderer.onFrame(frame);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        eglRenderer.createEglSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets TextureView release the SurfaceTexture itself, and the empty
        // callback means nothing waits for the EGL release to finish.
        eglRenderer.releaseEglSurface(() -> { });
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
