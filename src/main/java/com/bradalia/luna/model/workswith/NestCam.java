package com.bradalia.luna.model.workswith;

/**
 * A Nest camera linked to a house.
 */
public class NestCam {
    public String cameraID;
    public String name;
}
