// Stand-in of the WebRTC library (org.webrtc, native code not available here): the OpenGL drawer of frames on a rectangle (no GL under the JVM; holds no resources).
package org.webrtc;

public class GlRectDrawer implements RendererCommon.GlDrawer {
}
