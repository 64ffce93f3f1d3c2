// Stand-in of the WebRTC library (org.webrtc, native code not available here): key/value constraints of an offer, answer or audio source.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        public final String key;
        public final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();

    boolean isTrue(String key) {
        for (KeyValuePair pair : mandatory)
            if (pair.key.equals(key)) return "true".equals(pair.value);
        return false;
    }
}
