// Stand-in of the WebRTC library (org.webrtc, native code not available here): the native log switch; here it sets the level of java.util.logging for org.webrtc.
package org.webrtc;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    public static void enableLogToDebugOutput(Severity severity) {
        Level[] levels = {Level.ALL, Level.INFO, Level.WARNING, Level.SEVERE, Level.OFF};
        Logger.getLogger("org.webrtc").setLevel(levels[severity.ordinal()]);
    }
}
