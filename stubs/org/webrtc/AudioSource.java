// Stand-in of the WebRTC library (org.webrtc, native code not available here): a local audio source (the microphone).
package org.webrtc;

public class AudioSource {
    boolean disposed;

    public void dispose() {
        disposed = true;
    }
}
