// Stand-in of the WelriRo video cloud SDK (not served by the Maven registry): the P2P link to a doorbell. A session opens for a device the SDK knows
// under a partner, refresh token and customer session; proxy streaming starts on a session with
// full proxy parameters and gives a local RTSP URL for the player; push-to-talk runs while streaming.
// Results come as events on notifier 5.
package com.welriro.videocloudsdk.p2pmanagement;

import android.text.TextUtils;

import com.welriro.ivp2p.IVP2P;
import com.welriro.videocloudsdk.datamodels.IVServerSettings;
import com.welriro.videocloudsdk.datamodels.IVSessionData;
import com.welriro.videocloudsdk.devicemanagement.DeviceManagementFacade;
import com.welriro.videocloudsdk.eventnotification.NotifierFactory;
import com.welriro.videocloudsdk.sessionmanagement.SessionManagementFacade;

import java.util.Map;
import java.util.Collections;
import java.util.HashMap;

public class P2PManagementFacade {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_SESSION = 1;
    public static final int STATUS_STREAMING = 2;

    public static final int P2P_START_STREAMING_SUCCESS = 461;
    public static final int P2P_START_STREAMING_FAILED = 462;
    public static final int P2P_START_STREAMING_FAILED_INVALID_PROXY_PARAMS = 463;
    public static final int PTT_STARTED = 464;
    public static final int PTT_STOPPED = 465;
    public static final int P2P_STREAMING_STOPPED = 475;

    private static final P2PManagementFacade INSTANCE = new P2PManagementFacade();

    private static final class Session {
        String url;
        boolean ptt;
    }

    private final Map<String, Session> sessions = Collections.synchronizedMap(new HashMap<>());

    public static P2PManagementFacade getInstance() {
        return INSTANCE;
    }

    private static void notify(int event, String deviceId) {
        NotifierFactory.getInstance().getNotifier(NotifierFactory.P2P).notify(event, deviceId);
    }

    public void startSession(String deviceId) {
        if (DeviceManagementFacade.getInstance().knows(deviceId)
                && !TextUtils.isEmpty(IVServerSettings.getInstance().getPartnerId())
                && !TextUtils.isEmpty(IVSessionData.getInstance().getRefreshToken())
                && SessionManagementFacade.getInstance().hasSession())
            sessions.put(deviceId, new Session());
    }

    public void closeSession(String deviceId) {
        stopStreaming(deviceId);
        sessions.remove(deviceId);
    }

    public void startProxyStreaming(String deviceId, String session, String proxyIP, String deviceIP) {
        Session s = sessions.get(deviceId);
        if (s == null) {
            notify(P2P_START_STREAMING_FAILED, deviceId);
        } else if (TextUtils.isEmpty(session) || TextUtils.isEmpty(proxyIP) || TextUtils.isEmpty(deviceIP)) {
            notify(P2P_START_STREAMING_FAILED_INVALID_PROXY_PARAMS, deviceId);
        } else {
            s.url = "rtsp://127.0.0.1/" + deviceId + "/" + session;
            notify(P2P_START_STREAMING_SUCCESS, deviceId);
        }
    }

    public void stopStreaming(String deviceId) {
        Session s = sessions.get(deviceId);
        if (s == null || s.url == null) return;
        s.url = null;
        if (s.ptt) {
            s.ptt = false;
            notify(PTT_STOPPED, deviceId);
        }
        notify(P2P_STREAMING_STOPPED, deviceId);
    }

    public String getP2PUrl(String deviceId) {
        Session s = sessions.get(deviceId);
        return s == null ? null : s.url;
    }

    public int getP2PStreamStatusForCamID(String deviceId) {
        Session s = sessions.get(deviceId);
        return s == null ? STATUS_NONE : s.url == null ? STATUS_SESSION : STATUS_STREAMING;
    }

    public int getP2PConnectionType(String deviceId) {
        return getP2PStreamStatusForCamID(deviceId) == STATUS_STREAMING ? IVP2P.ConnType.RELAY : -1;
    }

    public void startPTT(String deviceId) {
        Session s = sessions.get(deviceId);
        if (s != null && s.url != null && !s.ptt) {
            s.ptt = true;
            notify(PTT_STARTED, deviceId);
        }
    }

    /** Stopping on request sends no event: PTT_STOPPED tells of a stop the app didn't ask for. */
    public void stopPTT(String deviceId) {
        Session s = sessions.get(deviceId);
        if (s != null) s.ptt = false;
    }

    public boolean canSendAudioData(String deviceId) {
        Session s = sessions.get(deviceId);
        return s != null && s.ptt;
    }
}
