// Stand-in of the WebRTC library (org.webrtc, native code not available here): an EGL context shared by the video renderers (no EGL under the JVM: a plain handle).
package org.webrtc;

public class EglBase {
    public static final int[] CONFIG_PLAIN = {};

    public interface Context {
    }

    private Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        context = null;
    }
}
