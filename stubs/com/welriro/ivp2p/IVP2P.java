// Stand-in of the WelriRo video cloud SDK (not served by the Maven registry): the P2P library's connection types.
package com.welriro.ivp2p;

public class IVP2P {
    public static class ConnType {
        public static final int LOCAL = 0;
        public static final int P2P = 1;
        public static final int RELAY = 2;

        public static String toString(int type) {
            switch (type) {
                case LOCAL: return "LOCAL";
                case P2P: return "P2P";
                case RELAY: return "RELAY";
                default: return "UNKNOWN";
            }
        }
    }
}
