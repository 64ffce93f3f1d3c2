package com.bradalia.luna.commons.camera

import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata

/** Size, rotation and camera facing of one preview frame. */
class FrameMetadata(width: Int, height: Int, rotation: Int, val cameraFacing: Int) :
    FirebaseVisionImageMetadata(width, height, rotation)
