package com.bradalia.luna.commons.camera

import java.nio.ByteBuffer

/** Works on each NV21 preview frame of a [CameraSource]. */
interface VisionImageProcessor {
    fun process(data: ByteBuffer, frameMetadata: FrameMetadata, graphicOverlay: GraphicOverlay)

    fun stop()
}
