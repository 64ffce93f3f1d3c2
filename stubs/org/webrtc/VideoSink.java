// Stand-in of the WebRTC library (org.webrtc, native code not available here): a receiver of video frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
