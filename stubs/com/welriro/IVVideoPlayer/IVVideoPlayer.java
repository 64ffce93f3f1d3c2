// Stand-in of the WelriRo video cloud SDK's RTSP player (not served by the Maven registry). It
// opens the local URL of a device that is proxy streaming (P2PManagementFacade) and plays that
// device's stream: 1280x720 video at 15 fps and audio in 20 ms frames, with no pixels or sound.
// Events go to the handler of option 4 as message 1, event under key "0" and status under "1":
// 0 open, 1 play, 3 stop, 4 rendering started, 6 library closed.
package com.welriro.IVVideoPlayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.welriro.videocloudsdk.p2pmanagement.P2PManagementFacade;

import java.util.HashMap;
import java.util.Map;

public class IVVideoPlayer {
    private static final int OPT_HANDLER = 4;
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;
    private static final int VIDEO_FPS = 15;
    private static final int AUDIO_FPS = 50;

    private final Map<Integer, Object> options = new HashMap<>();
    private boolean initialized;
    private String url;
    private long playStartedAt = -1;
    private int streamWidth;
    private int streamHeight;
    private int displayAspectRatio;
    private Object view;
    private int lastEvent;

    public void setOpt(int option, Object value) {
        options.put(option, value);
    }

    public void init() {
        initialized = true;
    }

    public void sendEvent(int event) {
        lastEvent = event;
    }

    public void setView(IVZoomTextureView view) {
        this.view = view;
    }

    public void setView(SurfaceView view) {
        this.view = view;
    }

    private void post(int event, int status) {
        Object handler = options.get(OPT_HANDLER);
        if (!(handler instanceof Handler)) return;
        Message msg = ((Handler) handler).obtainMessage(1);
        Bundle data = new Bundle();
        data.putInt("0", event);
        data.putInt("1", status);
        msg.setData(data);
        ((Handler) handler).sendMessage(msg);
    }

    /** True while the URL is the streaming proxy of its device. */
    private static boolean streaming(String url) {
        if (url == null || !url.startsWith("rtsp://127.0.0.1/")) return false;
        String deviceId = url.substring("rtsp://127.0.0.1/".length()).split("/")[0];
        return url.equals(P2PManagementFacade.getInstance().getP2PUrl(deviceId));
    }

    /** 0 when the URL is a device's streaming proxy, -1 otherwise. */
    public int openURL(String url) {
        if (!initialized || !streaming(url)) return -1;
        this.url = url;
        post(0, 0);
        return 0;
    }

    public void play() {
        if (!streaming(url)) {
            post(1, -1);
            return;
        }
        post(1, 0);
        if (playStartedAt < 0) {
            playStartedAt = SystemClock.elapsedRealtime();
            streamWidth = WIDTH;
            streamHeight = HEIGHT;
            post(4, 0);
        }
    }

    public void stop() {
        if (playStartedAt >= 0) {
            playStartedAt = -1;
            post(3, 0);
        }
    }

    public void close() {
        url = null;
        streamWidth = 0;
        streamHeight = 0;
        post(6, 0);
    }

    public void setDisplayAspectRatio(int ratio) {
        displayAspectRatio = ratio;
    }

    public int getStreamWidth() {
        return streamWidth;
    }

    public int getStreamHeight() {
        return streamHeight;
    }

    private boolean playing() {
        return playStartedAt >= 0;
    }

    /** Milliseconds played. */
    public long getPlayBackCurrentTimestamp() {
        return playing() ? SystemClock.elapsedRealtime() - playStartedAt : 0;
    }

    public int getVideoPacketLostCount() {
        return 0;
    }

    public int getAudioPacketLostCount() {
        return 0;
    }

    public int getAudioVideoDiff() {
        return 0;
    }

    public int getVideoFps() {
        return playing() ? VIDEO_FPS : 0;
    }

    public int getAudioFps() {
        return playing() ? AUDIO_FPS : 0;
    }

    public int getVideoRenderFps() {
        return view != null ? getVideoFps() : 0;
    }

    public int getAudioRenderFps() {
        return getAudioFps();
    }

    /** Kilobits per second: raw I420 frames are not sent, so this is the stream's encoded rate. */
    public int getVideoBitRate() {
        return playing() ? 1000 : 0;
    }

    public int getAudioBitRate() {
        return playing() ? 32 : 0;
    }

    public float getAvgVideoDecodeTime() {
        return 0;
    }

    public float getAvgAudioDecodeTime() {
        return 0;
    }
}
