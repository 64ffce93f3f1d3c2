package com.bradalia.luna.ui.main.doorbell;

/**
 * Told by IVZoomTextureView which part of the stream is visible after a zoom or drag.
 */
public interface OnZoomChangedListener {
    /**
     * @param streamWidth  width of the stream
     * @param streamHeight height of the stream
     * @param centerX      visible centre, as a fraction of the current image width
     * @param centerY      visible centre, as a fraction of the current image height
     * @param leftX        visible left edge, as a fraction of the current image width
     * @param topY         visible top edge, as a fraction of the current image height
     */
    void onRectChanged(float streamWidth, float streamHeight, float centerX, float centerY, float leftX, float topY);
}
