// Stand-in of the WebRTC library (org.webrtc, native code not available here): the video decoder choice of a factory.
package org.webrtc;

public class DefaultVideoDecoderFactory {
    final EglBase.Context eglContext;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
        this.eglContext = eglContext;
    }
}
