/*
 * Draws a detected barcode's bounding box as a green outline on a camera overlay. Image
 * coordinates are converted to view coordinates with the overlay's scale factors and mirrored
 * horizontally when its facing is not 0.
 */
package com.bradalia.luna.commons.barcode

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.bradalia.luna.commons.camera.GraphicOverlay
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode

class BarcodeGraphic(val overlay: GraphicOverlay, val barcode: FirebaseVisionBarcode) {

    val strokePaint: Paint = Paint()
    val textPaint: Paint = Paint()

    init {
        strokePaint.color = Color.GREEN
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = 4.0f

        textPaint.color = Color.GREEN
        textPaint.textSize = 54.0f
        // Asks the overlay to redraw as soon as the graphic exists.
        postInvalidate()
    }

    companion object

    fun scaleX(horizontal: Float): Float = horizontal * overlay.widthScaleFactor

    fun scaleY(vertical: Float): Float = vertical * overlay.heightScaleFactor

    fun translateY(y: Float) = scaleY(y)

    fun translateX(x: Float) = if (overlay.facing == 0) {
        scaleX(x)
    } else {
        // Mirrors around the overlay width: with width 1080 and scaled x 100 the result is 980, so
        // left and right edges can swap.
        overlay.width - scaleX(x)
    }

    fun draw(canvas: Canvas) {
        val rect = RectF(barcode.boundingBox)
        rect.left = translateX(rect.left)
        rect.top = translateY(rect.top)
        rect.right = translateX(rect.right)
        rect.bottom = translateY(rect.bottom)
        canvas.drawRect(rect, strokePaint)
    }

    fun postInvalidate() {
        overlay.postInvalidate()
    }
}
