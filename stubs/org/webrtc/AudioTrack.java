// Stand-in of the WebRTC library (org.webrtc, native code not available here): an audio track.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
