// Stand-in of the WebRTC library (org.webrtc, native code not available here): receiver of a statistics report.
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
