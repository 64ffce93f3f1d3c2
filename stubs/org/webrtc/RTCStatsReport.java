// Stand-in of the WebRTC library (org.webrtc, native code not available here): a statistics report of a connection.
package org.webrtc;

public class RTCStatsReport {
    private final long timestampUs;

    RTCStatsReport(long timestampUs) {
        this.timestampUs = timestampUs;
    }

    public long getTimestampUs() {
        return timestampUs;
    }

    @Override
    public String toString() {
        return "{ timestampUs: " + timestampUs + " }";
    }
}
