/*
 * Holds the surface the camera preview is drawn on and starts the camera source onto it. It also
 * turns the source's last frame into a grayscale bitmap.
 */
package com.bradalia.luna.commons.camera

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.SurfaceView
import android.widget.FrameLayout
import java.io.IOException

/** The camera's preview surface; a snapshot is the last frame's picture (its luminance). */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val surfaceView = SurfaceView(context).also { addView(it) }
    private var cameraSource: CameraSource? = null

    @Throws(IOException::class)
    fun start(cameraSource: CameraSource?, overlay: GraphicOverlay) {
        // A null source leaves the preview untouched.
        val source = cameraSource ?: return
        this.cameraSource = source
        source.start(surfaceView.holder)
        // Passes the preview size to the overlay so it can scale drawings, with facing 0.
        overlay.setCameraInfo(source.previewWidth, source.previewHeight, 0)
    }

    fun stop() {
        cameraSource?.stop()
    }

    /**
     * Requires a started source that has delivered a frame; otherwise the non-null assertions
     * throw. The first width times height bytes of an NV21 frame are luminance, each copied into
     * red, green and blue. For example, byte -1 becomes 255 and gives opaque white.
     */
    fun snapshot(): Bitmap {
        val source = cameraSource!!
        val frame = source.lastFrame!!
        val pixels = IntArray(source.previewWidth * source.previewHeight) {
            val y = frame[it].toInt() and 0xff
            (0xff shl 24) or (y shl 16) or (y shl 8) or y
        }
        return Bitmap.createBitmap(pixels, source.previewWidth, source.previewHeight, Bitmap.Config.ARGB_8888)
    }
}
