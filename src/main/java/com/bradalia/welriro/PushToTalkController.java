package com.bradalia.welriro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.bradalia.luna.model.Doorbell;
import com.welriro.videocloudsdk.p2pmanagement.P2PManagementFacade;

import java.util.Arrays;

/**
 * Push-to-talk to a WelriRo doorbell: sets the phone's audio up for a call, opens the
 * doorbell's talk channel (PTT) and records the microphone while the user holds the button,
 * handing each frame with its loudness to a listener on the main thread.
 */
public class PushToTalkController {

    public static final int SAMPLE_RATE = 8000;

    public interface OnFrameCapturedListener {
        void onFrameCaptured(short[] frame, int amplitude);
    }

    public static PushToTalkController instance;

    public AudioManager audioManager;
    public OnFrameCapturedListener listener;
    public String deviceId;
    public volatile boolean recording;
    public final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized PushToTalkController getInstance() {
        if (instance == null) {
            instance = new PushToTalkController();
        }
        return instance;
    }

    /** Call audio on the speakerphone; the doorbell's sound starts muted if asked. */
    public void setupAudio(Context context, boolean muteSpeaker, OnFrameCapturedListener listener) {
        this.listener = listener;
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
        handleSpeakerMute(muteSpeaker);
    }

    /** Opens the doorbell's talk channel. */
    public void openAudioStream(Doorbell doorbell, Context context) {
        deviceId = doorbell.getIVDeviceID();
        P2PManagementFacade.getInstance().startPTT(deviceId);
    }

    public boolean isRecording() {
        return recording;
    }

    /** Starts the microphone if the talk channel is open; false if it can't start. */
    @SuppressLint("MissingPermission")
    public synchronized boolean startRecording() {
        if (recording || deviceId == null || !P2PManagementFacade.getInstance().canSendAudioData(deviceId)) {
            return false;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return false;
        }
        record.startRecording();
        recording = true;
        new Thread(() -> {
            short[] frame = new short[bufferSize / 2];
            while (recording) {
                int read = record.read(frame, 0, frame.length);
                int amplitude = 0;
                for (int i = 0; i < read; i++) {
                    amplitude = Math.max(amplitude, Math.abs(frame[i]));
                }
                if (read > 0) {
                    short[] captured = Arrays.copyOf(frame, read);
                    int loudness = amplitude;
                    mainThread.post(() -> {
                        OnFrameCapturedListener l = listener;
                        if (l != null) {
                            l.onFrameCaptured(captured, loudness);
                        }
                    });
                }
            }
            record.stop();
            record.release();
        }, "PushToTalk").start();
        return true;
    }

    public synchronized void stopRecording() {
        recording = false;
    }

    /** Mutes or unmutes what the doorbell sends. */
    public void handleSpeakerMute(boolean mute) {
        if (audioManager != null) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        }
    }

    /** Stops recording, closes the talk channel and gives the phone's audio back. */
    public void teardownAudio() {
        stopRecording();
        if (deviceId != null) {
            P2PManagementFacade.getInstance().stopPTT(deviceId);
            deviceId = null;
        }
        if (audioManager != null) {
            handleSpeakerMute(false);
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        listener = null;
    }
}
