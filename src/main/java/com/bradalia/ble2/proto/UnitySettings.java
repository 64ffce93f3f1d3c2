package com.bradalia.ble2.proto;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the list of customizable settings for a Unity lock.
 *
 * <ul>
 *     <li>Check what was actually retrieved with {@link #getLoadedIndices()} </li>
 *     <li>Set any number of values and convert them for the lock with {@link #toMap(Set)}</li>
 * </ul>
 */
public class UnitySettings {

    public static final Logger logger = LoggerFactory.getLogger(UnitySettings.class);
    /**
     * Indicates which values have been set. Modified directly by setter functions.
     */
    public Set<UnityParameterIndex> activeIndices = EnumSet.noneOf(UnityParameterIndex.class);

    /**
     * Defaults don't count as loaded. A setting counts only once its setter has added its index to
     * activeIndices.
     */
    public UnityVolume volume = UnityVolume.SILENT;
    public UnityLanguage language = UnityLanguage.ENGLISH;
    /**
     * -129 marks an int setting as unset, and pickValue never lets it overwrite a value that is
     * already set.
     */
    public int shutdownTiming = -129; //unset
    public int wrongCodeLimit = -129; //unset
    public UnityOperatingMode operatingMode = UnityOperatingMode.NORMAL;
    /**
     * null means the flag was never set. The is*Enabled getters read null as false.
     */
    public Boolean indicatorLight = null;
    public Boolean oneTouchLock = null;

    /**
     * Empty constructor- call {@link #setVolume(UnityVolume)}, {@link #setLanguage(UnityLanguage)}, etc.
     * {@link #getLoadedIndices()} contains indices for all set values
     */
    public UnitySettings() {}

    /**
     * Convenience method for defining {@link UnitySettings} from lock-command values
     * <ul>
     *     <li>Each mapped entry is the lock-command value of a property</li>
     * </ul>
     *
     * @param indices lock-command values by parameter index
     */
    public UnitySettings(final Map<UnityParameterIndex, Short> indices) {
        // An UNDEFINED key has no case and is ignored. Unknown enum codes fall back to each enum's
        // default, and flag values other than 0xFF read as false. A null map value throws when
        // unboxed.
        for(Map.Entry<UnityParameterIndex,Short> indice : indices.entrySet()){

            short value = indice.getValue();

            switch(indice.getKey()){
                case VOLUME:
                    setVolume(UnityVolume.from(value));
                    break;
                case LANGUAGE:
                    setLanguage(UnityLanguage.from(value));
                    break;
                case SHUTDOWN_TIMER:
                    setShutdownTiming(value);
                    break;
                case WRONG_CODE:
                    setWrongCodeLimit(value);
                    break;
                case OPERATING_MODE:
                    setOperatingMode(UnityOperatingMode.from(value));
                    break;
                case INDICATOR_LIGHT:
                    setIndicatorLight(fromLockCommFlag(value));
                    break;
                case ONE_TOUCH_LOCK:
                    setOneTouchLock(fromLockCommFlag(value));
                    break;
            }
        }
    }

    /////////
    /// Indices are indexes for packaging query and write data to/from lock
    /////////

    public Set<UnityParameterIndex> getLoadedIndices() {
        return activeIndices;
    }

    public boolean containsIndex(Set<UnityParameterIndex> indices){
        // An empty set always returns true.
        return UnitySettings.this.activeIndices != null && UnitySettings.this.activeIndices.containsAll(indices);
    }
    public boolean containsIndex(UnityParameterIndex index){
        return UnitySettings.this.activeIndices != null && UnitySettings.this.activeIndices.contains(index);
    }

    @IntRange(from = 10, to = 180)
    public int getShutdownTiming() {
        return shutdownTiming;
    }

    public void setShutdownTiming(@IntRange(from = 10, to = 180) final int timing) {
        int val = shutdownTiming; //init present val
        shutdownTiming = pickValue(val,timing); //assign
        activeIndices.add(UnityParameterIndex.SHUTDOWN_TIMER);
    }

    @IntRange(from = 3, to = 10)
    public int getWrongCodeLimit() {
        return wrongCodeLimit;
    }

    /**
     * Same rules as setShutdownTiming: -129 never replaces a set limit, and the index is marked
     * active regardless.
     */
    public void setWrongCodeLimit(@IntRange(from = 3, to = 10) final int limit) {
        int val = wrongCodeLimit; //init present val
        wrongCodeLimit = pickValue(val,limit); //assign
        activeIndices.add(UnityParameterIndex.WRONG_CODE);
    }

    @Nullable
    public UnityLanguage getLanguage() {
        return language;
    }

    /**
     * A null language keeps the current one but still marks LANGUAGE active. The same holds for
     * setVolume and setOperatingMode.
     */
    public void setLanguage(final UnityLanguage language) {
        UnityLanguage lang = this.language; //init present val
        this.language = pickEnum(lang,language); //assign
        activeIndices.add(UnityParameterIndex.LANGUAGE);
    }

    @Nullable
    public UnityVolume getVolume() {
        return volume;
    }

    public void setVolume(final UnityVolume volume) {
        UnityVolume vol = this.volume; //init present val
        this.volume = pickEnum(vol,volume); //assign
        activeIndices.add(UnityParameterIndex.VOLUME);
    }

    /**
     * Whether or not the indicator light is enabled.
     *
     * @see #setIndicatorLight(boolean)
     */
    public boolean isIndicatorLightEnabled() {
        return indicatorLight != null && indicatorLight;
    }

    /**
     * Enables or disables the indicator light.
     * Modifies {@link UnitySettings#activeIndices}
     *
     * @see #isIndicatorLightEnabled()
     */
    public void setIndicatorLight(boolean isEnabled) {
        indicatorLight = isEnabled;
        activeIndices.add(UnityParameterIndex.INDICATOR_LIGHT);
    }

    /**
     * Whether or not one-touch locking is enabled.
     *
     * @see #setOneTouchLock(boolean)
     */
    public boolean isOneTouchLockEnabled() {
        return oneTouchLock != null && oneTouchLock;
    }

    /**
     * Enables or disables one-touch locking.
     * Modifies {@link UnitySettings#activeIndices}
     *
     * @see #isOneTouchLockEnabled()
     */
    public void setOneTouchLock(boolean isEnabled) {
        oneTouchLock = isEnabled;
        activeIndices.add(UnityParameterIndex.ONE_TOUCH_LOCK);
    }

    @Nullable
    public UnityOperatingMode getOperatingMode() {
        return operatingMode;
    }

    public void setOperatingMode(final UnityOperatingMode mode) {
        UnityOperatingMode op = this.operatingMode; //init present val
        operatingMode = pickEnum(op,mode); //assign
        activeIndices.add(UnityParameterIndex.OPERATING_MODE);
    }

    /**
     * Merges {@link UnityParameterIndex} and their cached values into this instance.
     * Loaded indices in source (other) are marked in this instance's active indices
     *
     * @param other source of the values
     */
    public void mergeFrom(UnitySettings other){
        // Copies only the settings other has loaded and marks those indices active here. Settings
        // other never loaded are left untouched.
        for(UnityParameterIndex index : other.activeIndices){
            switch(index){
                case VOLUME:
                    setVolume(other.getVolume());
                    break;
                case LANGUAGE:
                    setLanguage(other.getLanguage());
                    break;
                case SHUTDOWN_TIMER:
                    setShutdownTiming(other.getShutdownTiming());
                    break;
                case WRONG_CODE:
                    setWrongCodeLimit(other.getWrongCodeLimit());
                    break;
                case OPERATING_MODE:
                    setOperatingMode(other.getOperatingMode());
                    break;
                case INDICATOR_LIGHT:
                    setIndicatorLight(other.isIndicatorLightEnabled());
                    break;
                case ONE_TOUCH_LOCK:
                    setOneTouchLock(other.isOneTouchLockEnabled());
                    break;
            }
        }
    }

    /**
     * Returns a Map of assigned (PropertyIndex,Value) pairs
     * Only {@link UnityParameterIndex} in requested AND {@link UnitySettings#activeIndices} are included
     * <ul>
     *     <li>Enumerated values are mapped to their lock-command values</li>
     * </ul>
     *
     * @param requested Value keys requested for write to lock
     * @return lock-command values by parameter index
     */
    public Map<UnityParameterIndex,Short> toMap(Set<UnityParameterIndex> requested) {
        // Requested indices that aren't loaded are skipped with a warning, and UNDEFINED reaches
        // the default case and is skipped. Entries follow UnityParameterIndex declaration order.
        Map<UnityParameterIndex,Short> map = new EnumMap(UnityParameterIndex.class);
        for(UnityParameterIndex index : requested) {
            if (!activeIndices.contains(index)) {
                // requested keys must already be loaded (have a value)
                logger.warn("Error toMap()- requested key {} but it hasn't been loaded!" ,index);
                continue;
            }
            // Every case that reaches put overwrites this initial value.
            short assignableVal = Short.MAX_VALUE;

            switch (index){
                case VOLUME:
                    assignableVal = volume.getLockCommValue();
                    break;
                case LANGUAGE:
                    assignableVal = language.getLockCommValue();
                    break;
                case SHUTDOWN_TIMER:
                    // Narrowing to short keeps the low 16 bits, so values in the annotated range
                    // 10 to 180 are unchanged.
                    assignableVal = (short)shutdownTiming;
                    break;
                case WRONG_CODE:
                    assignableVal = (short)wrongCodeLimit;
                    break;
                case OPERATING_MODE:
                    assignableVal = operatingMode.getLockCommValue();
                    break;
                case INDICATOR_LIGHT:
                    // Unboxing needs a non-null flag. setIndicatorLight and setOneTouchLock store
                    // a non-null Boolean in the same call that marks the index active.
                    assignableVal = toLockCommFlag(indicatorLight);
                    break;
                case ONE_TOUCH_LOCK:
                    assignableVal = toLockCommFlag(oneTouchLock);
                    break;
                default:
                    continue;
            }
            map.put(index, assignableVal);
        }
        return map;
    }

    @Override
    public String toString() {
        return "UnitySettings{" +
                "activeIndices=" + activeIndices +
                ", volume=" + volume +
                ", language=" + language +
                ", shutdownTiming=" + shutdownTiming +
                ", wrongCodeLimit=" + wrongCodeLimit +
                ", operatingMode=" + operatingMode +
                ", indicatorLight=" + indicatorLight +
                ", oneTouchLock=" + oneTouchLock +
                '}';
    }

    ///////
    // Defaults
    ///////

    public static int pickValue(int current, int other) {
        // Returns other unless other is -129. With current 30: other 60 gives 60, other -129 gives
        // 30. Both -129 give -129.
        if(current == -129 || other == -129){
            //default val
            if(current != -129){
                return current;
            } else {
                return other;
            }
        } else {
            return other;
        }

    }

    ///////
    // Types
    ///////


    public static short toLockCommFlag(boolean flag){
        // true gives 0xFF (255), false gives 0.
        return (short)(flag ? 0xFF : 0x00);
    }


    /**
     * Lock Bool is represented as 0xff = true, any other = false
     */
    public static boolean fromLockCommFlag(short value){
        // Only exactly 255 reads true, so 0x01 reads false.
        return value == 0xFF;
    }


    @SuppressWarnings("unchecked")
    public static <T extends Enum<T>> T pickEnum(Enum<T> one, Enum<T> other) {
        // Same rule as pickValue, with null as the unset marker: a null other keeps one.
        if(one == null || other == null){
            //default val
            if(one != null){
                return (T)one;
            } else {
                return (T)other;
            }
        } else {
            return (T)other;
        }
    }

    /**
     * A Unity device has customizable volume levels.
     */
    public enum UnityVolume {
        HIGH((byte)0x01),
        LOW((byte)0x02),
        SILENT((byte)0x03);

        public final byte lockCommValue;

        UnityVolume(byte value) {
            this.lockCommValue = value;
        }

        public final short getLockCommValue(){
            return lockCommValue;
        }

        /**
         * Unknown codes read as SILENT.
         */
        public static UnityVolume from(short value) {
            switch (value){
                case 0x01:
                    return HIGH;
                case 0x02:
                    return LOW;
                case 0x03:
                    return SILENT;
                default:
                    return SILENT;
            }
        }
    }

    /**
     * Language setting of the device.
     *
     */
    public enum UnityLanguage {
        ENGLISH((byte)0x01),
        SPANISH((byte)0x02),
        FRENCH((byte)0x03);

        public final byte lockCommValue;

        UnityLanguage(byte commKey) {
            this.lockCommValue = commKey;
        }

        /**
         * Lock Value is represented as 2 bytes
         */
        public final short getLockCommValue(){
            return lockCommValue;
        }

        /**
         * Unknown codes read as ENGLISH.
         */
        public static UnityLanguage from(short value){
            switch(value){
                case 0x01:
                    return ENGLISH;
                case 0x02:
                    return SPANISH;
                case 0x03:
                    return FRENCH;
                default:
                    return ENGLISH;
            }
        }
    }

    public enum UnityOperatingMode {
        NORMAL((byte)0x00),
        VACATION((byte)0x01),
        PRIVACY((byte)0x02);
        UnityOperatingMode(byte commKey) {
            this.lockCommValue = commKey;
        }

        public final byte lockCommValue;

        /**
         * Lock Value is represented as 2 bytes
         */
        public final short getLockCommValue() {
            return lockCommValue;
        }

        /**
         * Unknown codes read as NORMAL, the same as 0x00.
         */
        public static UnityOperatingMode from(short value){
            switch (value){
                case 0x00:
                    return NORMAL;
                case 0x01:
                    return VACATION;
                case 0x02:
                    return PRIVACY;
                default:
                    return NORMAL;
            }
        }

        @Override
        public String toString() {
            switch(this){
                case PRIVACY:
                    return "PRIVACY";
                case NORMAL:
                    return "NORMAL";
                case VACATION:
                    return "VACATION";
                default:
                    return "Unknown";
            }
        }
    }
}
