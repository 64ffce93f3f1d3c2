/*
 * Holds a chime's settings as plain fields with getters and setters, and turns a sound number into
 * its display string. A sound number is used directly as an index into SOUNDS, so sound 0 gives
 * the first chime string and sound 4 the fifth.
 */
package com.bradalia.luna.model.doorbell;

import com.bradalia.luna.R;
import com.bradalia.luna.commons.ResOrString;

/**
 * A chime's settings as the server sends and takes them: the sounds (0-4) played on a button push
 * and on motion, their LEDs and the speaker volume (1 low, 2 medium, 3 high).
 */
public class ChimeSettings {
    /**
     * Five string resources in order, one for each sound number from 0 to 4.
     */
    private static final int[] SOUNDS = {R.string.chime_sound_1, R.string.chime_sound_2,
            R.string.chime_sound_3, R.string.chime_sound_4, R.string.chime_sound_5};

    public int buttonPushSound;
    public int motionSound;
    public boolean buttonPushLed;
    public boolean motionLed;
    /**
     * Starts at 3 (high) until a value is set or loaded.
     */
    public int speakerVolume = 3;

    public static ResOrString chimeSoundToString(int sound) {
        // There is no range check, so a sound below 0 or above 4 throws
        // ArrayIndexOutOfBoundsException.
        return new ResOrString(SOUNDS[sound]);
    }

    public int getButtonPushSound() {
        return buttonPushSound;
    }

    public void setButtonPushSound(int buttonPushSound) {
        this.buttonPushSound = buttonPushSound;
    }

    public int getMotionSound() {
        return motionSound;
    }

    public void setMotionSound(int motionSound) {
        this.motionSound = motionSound;
    }

    public boolean isButtonPushLedEnabled() {
        return buttonPushLed;
    }

    public void setButtonPushLed(boolean buttonPushLed) {
        this.buttonPushLed = buttonPushLed;
    }

    public boolean isMotionLedEnabled() {
        return motionLed;
    }

    public void setMotionLed(boolean motionLed) {
        this.motionLed = motionLed;
    }

    public int getSpeakerVolume() {
        return speakerVolume;
    }

    public void setSpeakerVolume(int speakerVolume) {
        this.speakerVolume = speakerVolume;
    }
}
