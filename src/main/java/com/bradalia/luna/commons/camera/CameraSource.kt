/*
 * Opens the device camera, fixes a preview size and streams each preview frame to the frame
 * processor with its size, rotation and facing. It keeps the latest frame for snapshots. Call
 * start with a surface and stop or release when done. A processor set after start is used from the
 * next frame.
 */
package com.bradalia.luna.commons.camera

import android.app.Activity
import android.hardware.Camera
import android.view.SurfaceHolder
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Runs the back camera's preview and hands each frame (NV21) to the frame processor; keeps the
 * last frame for snapshots.
 */
@Suppress("DEPRECATION")
class CameraSource(val activity: Activity, val overlay: GraphicOverlay) {
    var camera: Camera? = null
        private set
    private var processor: VisionImageProcessor? = null
    var previewWidth = 0
        private set
    var previewHeight = 0
        private set
    @Volatile
    var lastFrame: ByteArray? = null
        private set

    fun setFrameProcessor(processor: VisionImageProcessor) {
        this.processor = processor
    }

    @Throws(IOException::class)
    @Synchronized
    fun start(holder: SurfaceHolder?) {
        // Starting twice does nothing while a camera is open.
        if (camera != null) return
        val opened = Camera.open() ?: throw IOException("No camera")
        try {
            val parameters = opened.parameters
            parameters.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT)
            opened.parameters = parameters
            // The size is read back from the camera after setting it, and that size is what frames
            // are described with.
            val size = opened.parameters.previewSize
            previewWidth = size.width
            previewHeight = size.height
            // The display rotation is read once at start, so frames keep it until the next start.
            val rotation = activity.windowManager.defaultDisplay.rotation
            opened.setPreviewCallback { data, _ ->
                lastFrame = data
                processor?.process(ByteBuffer.wrap(data), FrameMetadata(previewWidth, previewHeight, rotation,
                    Camera.CameraInfo.CAMERA_FACING_BACK), overlay)
            }
            opened.setPreviewDisplay(holder)
            opened.startPreview()
        } catch (e: Exception) {
            opened.setPreviewCallback(null)
            opened.release()
            throw e
        }
        camera = opened
    }

    @Synchronized
    fun stop() {
        // The callback is cleared before release so no frame reaches the processor after the
        // camera is gone.
        camera?.run {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    fun release() {
        stop()
        processor?.stop()
    }

    companion object {
        const val PREVIEW_WIDTH = 640
        const val PREVIEW_HEIGHT = 480
    }
}
