/*
 * Builds the navigation requests that leave the hub settings screen: three destinations take no
 * arguments and one, the volume screen, carries a required volume option. The argument-free
 * actions are plain action-only directions, and the location edit is handed to the shared
 * device-settings graph directions. The volume action keeps its argument in a map and turns it
 * into a Bundle only when the navigator asks. Its equality and hashing cover both the argument and
 * the action id, so two requests for the same volume type compare equal.
 */
package com.bradalia.luna.alarms.deviceSettings;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradalia.luna.NavDeviceSettingsDirections;
import com.bradalia.luna.R;

import java.io.Serializable;
import java.util.HashMap;

public class AlarmHubSettingsFragmentDirections {
  /**
   * Wraps the given option in a volume action; a null option is rejected by the constructor with
   * an IllegalArgumentException before any navigation starts.
   */
  @NonNull
  public static ActionAlarmDeviceSettingsHubSettingsToAlarmDeviceSettingsHubVolume actionAlarmDeviceSettingsHubSettingsToAlarmDeviceSettingsHubVolume(
      @NonNull VolumeOption volumeType) {
    return new ActionAlarmDeviceSettingsHubSettingsToAlarmDeviceSettingsHubVolume(volumeType);
  }

  @NonNull
  public static NavDirections actionAlarmDeviceSettingsHubSettingsToAlarmDeviceSettingsNetworkSettings() {
    return new ActionOnlyNavDirections(R.id.action_alarmDeviceSettingsHubSettings_to_alarmDeviceSettingsNetworkSettings);
  }

  @NonNull
  public static NavDirections actionAlarmDeviceSettingsHubSettingsToAlarmDeviceSettingsFactoryResetInit() {
    return new ActionOnlyNavDirections(R.id.action_alarmDeviceSettingsHubSettings_to_alarmDeviceSettingsFactoryResetInit);
  }

  /**
   * Returns the graph-level action from the shared device-settings directions unchanged, so this
   * screen reaches location editing through that global action rather than one of its own.
   */
  @NonNull
  public static NavDeviceSettingsDirections.ActionGlobalDeviceSettingsEditDeviceLocation actionGlobalDeviceSettingsEditDeviceLocation(
      ) {
    return NavDeviceSettingsDirections.actionGlobalDeviceSettingsEditDeviceLocation();
  }

  public static class ActionAlarmDeviceSettingsHubSettingsToAlarmDeviceSettingsHubVolume implements NavDirections {
    /**
     * The arguments are keyed by name; getArguments, getVolumeType, equals and hashCode all read
     * the "volumeType" entry from this map.
     */
    public final HashMap arguments = new HashMap();

    public ActionAlarmDeviceSettingsHubSettingsToAlarmDeviceSettingsHubVolume(
        @NonNull VolumeOption volumeType) {
      if (volumeType == null) {
        throw new IllegalArgumentException("Argument \"volumeType\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("volumeType", volumeType);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Only a key that is present is written, so an empty map yields an empty Bundle.
      if (arguments.containsKey("volumeType")) {
        VolumeOption volumeType = (VolumeOption) arguments.get("volumeType");
        // The choice rests on the declared class, not the runtime value. A Parcelable class or a
        // null value is stored as a parcelable, otherwise a Serializable class is stored as
        // serializable, and any other class fails here when navigation happens.
        if (Parcelable.class.isAssignableFrom(VolumeOption.class) || volumeType == null) {
          __result.putParcelable("volumeType", Parcelable.class.cast(volumeType));
        } else if (Serializable.class.isAssignableFrom(VolumeOption.class)) {
          __result.putSerializable("volumeType", Serializable.class.cast(volumeType));
        } else {
          throw new UnsupportedOperationException(VolumeOption.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_alarmDeviceSettingsHubSettings_to_alarmDeviceSettingsHubVolume;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public VolumeOption getVolumeType() {
      return (VolumeOption) arguments.get("volumeType");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionAlarmDeviceSettingsHubSettingsToAlarmDeviceSettingsHubVolume that = (ActionAlarmDeviceSettingsHubSettingsToAlarmDeviceSettingsHubVolume) object;
      if (arguments.containsKey("volumeType") != that.arguments.containsKey("volumeType")) {
        return false;
      }
      // A null-tolerant comparison: two nulls match, a null and a non-null do not, and two
      // non-null values are compared with VolumeOption.equals.
      if (getVolumeType() != null ? !getVolumeType().equals(that.getVolumeType()) : that.getVolumeType() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Combines the fields with a multiplier of 31: with a volume hash of 5 and an action id of
      // 7, the result is (31*1+5)*31+7 = 1123.
      result = 31 * result + (getVolumeType() != null ? getVolumeType().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionAlarmDeviceSettingsHubSettingsToAlarmDeviceSettingsHubVolume(actionId=" + getActionId() + "){"
          + "volumeType=" + getVolumeType()
          + "}";
    }
  }
}
