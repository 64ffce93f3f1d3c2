/*
 * STAND-IN, not part of the app: an image for Firebase ML Kit's stand-in, made from an NV21
 * camera frame (its luminance plane comes first) and the frame's size.
 */
package com.google.firebase.ml.vision.common;

import java.nio.ByteBuffer;

public class FirebaseVisionImage {
    public final byte[] data;
    public final int width;
    public final int height;

    private FirebaseVisionImage(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public static FirebaseVisionImage fromByteBuffer(ByteBuffer buffer, FirebaseVisionImageMetadata metadata) {
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        return new FirebaseVisionImage(data, metadata.width, metadata.height);
    }
}
