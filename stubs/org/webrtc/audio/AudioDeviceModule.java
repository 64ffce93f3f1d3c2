// Stand-in of the WebRTC library (org.webrtc, native code not available here): the audio input/output module of a factory.
package org.webrtc.audio;

public interface AudioDeviceModule {
}
