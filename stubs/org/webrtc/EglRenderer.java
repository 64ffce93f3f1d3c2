// Stand-in of the WebRTC library (org.webrtc, native code not available here): the renderer that draws frames onto a surface. Without EGL it keeps the surface and counts the frames it would draw.
package org.webrtc;

public class EglRenderer implements VideoSink {
    public final String name;
    public Object surface;
    public boolean initialized;
    public long framesRendered;

    public EglRenderer(String name) {
        this.name = name;
    }

    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        initialized = true;
    }

    public void createEglSurface(Object surface) {
        this.surface = surface;
    }

    public void releaseEglSurface(Runnable completionCallback) {
        surface = null;
        completionCallback.run();
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (initialized && surface != null) {
            framesRendered++;
        }
    }

    public void release() {
        initialized = false;
        surface = null;
    }
}
