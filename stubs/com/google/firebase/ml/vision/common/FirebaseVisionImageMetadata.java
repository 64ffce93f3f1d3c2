/*
 * STAND-IN, not part of the app: the size and rotation of a camera frame handed to Firebase ML
 * Kit's stand-in.
 */
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {
    public final int width;
    public final int height;
    public final int rotation;

    public FirebaseVisionImageMetadata(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
