/*
 * Names for the platform camera's back and front facing values, copied from Camera.CameraInfo.
 */
package com.bradalia.luna.commons.annotation;

import android.hardware.Camera;

/**
 * Camera lens direction.
 */
public @interface CameraDirection {
    int FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    int FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;
}
