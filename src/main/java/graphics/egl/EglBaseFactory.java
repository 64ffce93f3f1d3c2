package graphics.egl;

import org.webrtc.EglBase;

/**
 * Makes the EGL context that the video renderers share.
 */
public class EglBaseFactory {
    public static EglBase create() {
        return EglBase.create();
    }
}
