/*
 * Draws the barcode graphics over the camera preview. It keeps scale factors from preview frame
 * size to view size that the graphics can read.
 */
package com.bradalia.luna.commons.camera

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.bradalia.luna.commons.barcode.BarcodeGraphic

/** Draws what was found in the camera frames over the preview, scaled from frame to view size. */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val graphics = mutableListOf<BarcodeGraphic>()
    private var previewWidth = 0
    private var previewHeight = 0
    var widthScaleFactor = 1.0f
    var heightScaleFactor = 1.0f
    var facing = 0

    /**
     * postInvalidate lets this be called off the UI thread and still redraw.
     */
    fun setCameraInfo(previewWidth: Int, previewHeight: Int, facing: Int) {
        this.previewWidth = previewWidth
        this.previewHeight = previewHeight
        this.facing = facing
        postInvalidate()
    }

    fun clear() {
        // The same lock guards add, clear and drawing, so the list never changes while onDraw
        // walks it.
        synchronized(graphics) { graphics.clear() }
        postInvalidate()
    }

    fun add(graphic: BarcodeGraphic) {
        synchronized(graphics) { graphics.add(graphic) }
        postInvalidate()
    }

    /**
     * Recomputed on each draw. For example, a 1280-pixel-wide view over a 640-wide preview gives a
     * width factor of 2.0. Until a preview size is set, the factors stay at 1.0.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (previewWidth != 0 && previewHeight != 0) {
            widthScaleFactor = width.toFloat() / previewWidth
            heightScaleFactor = height.toFloat() / previewHeight
        }
        synchronized(graphics) { graphics.forEach { it.draw(canvas) } }
    }
}
