// Stand-in of the WebRTC library (org.webrtc, native code not available here): the renderer callback and drawer types.
package org.webrtc;

public class RendererCommon {
    /** Draws frames; there is no GL under the JVM, so a drawer holds no resources. */
    public interface GlDrawer {
    }

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
