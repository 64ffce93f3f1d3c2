// Stand-in of the WebRTC library (org.webrtc, native code not available here): a data channel opened by the remote peer.
package org.webrtc;

public class DataChannel {
}
