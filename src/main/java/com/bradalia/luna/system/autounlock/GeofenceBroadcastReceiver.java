/*
 * Turns geofence transition broadcasts from Google Play services into auto-unlock starts. An error
 * event is shown as a debug notification and dropped. For an exit or enter transition, each
 * triggering geofence's request ID is split into a kind and a device ID, and it is acted on only
 * when the kind is the exit kind (for exits) or the wake-up kind (for enters). A matching geofence
 * is removed first, then the auto-unlock foreground service is started for that device and the
 * event is logged. Other transition types are ignored.
 */
package com.bradalia.luna.system.autounlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bradalia.luna.Luna;
import com.bradalia.luna.analytics.LunaEvent;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    public static final Logger logger = LoggerFactory.getLogger(GeofenceBroadcastReceiver.class);

    public GeofenceBroadcastReceiver() {
        super();
    }

    /**
     * Removal is asynchronous: the call returns at once and the outcome arrives through the
     * listeners. Success is only logged; failure is raised as a debug notification. The
     * pre-increment of the shared counter gives each debug notification a new ID.
     */
    public final void removeGeofence(String id, Context context) {
        LocationServices
                .getGeofencingClient(context)
                .removeGeofences(Collections.singletonList(id))
                .addOnSuccessListener(result -> logger.debug("Geofence removed"))
                .addOnFailureListener(e-> AuAux.showDebugNotification(context,"Failed to remove triggered geofence " + id, ++AuAux.debugNotifId));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Luna.getApp().initToLevel(1);
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // An error event carries no usable transition, so it is reported and the method returns.
        if (geofencingEvent.hasError()) {
            String errorMessage = AuAux.getGeofenceErrorString(context, geofencingEvent.getErrorCode());
            AuAux.showDebugNotification(context,errorMessage, ++AuAux.debugNotifId);
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT){
            for(Geofence geofence : geofencingEvent.getTriggeringGeofences()){
                // Starting at null means a failure before the split leaves requestID null, which
                // TextUtils.equals never matches, so that geofence is skipped.
                String requestID = null;
                String device_id;
                try {
                    // Request IDs have the form "<kind>_device_<deviceId>". For example,
                    // "com.bradalia.luna.AutoUnlock.Geofence.Exit_device_ABC" gives requestID
                    // "...Geofence.Exit" and device_id "ABC". With no separator, requestID keeps
                    // the whole ID and device_id becomes null.
                    String[] idArr = geofence.getRequestId().split("_device_");
                    requestID = idArr[0];
                    device_id = idArr[1];
                }catch (Exception e){
                    AuAux.showDebugNotification(context, "Failed to parse exit geofence id", ++AuAux.debugNotifId);
                    device_id = null;
                }

                // Only an exact kind match acts, and IDs of other kinds in the same event are
                // passed over. Removing the geofence before starting the service makes it fire
                // once. device_id may be null here if the ID lacked the separator.
                if(TextUtils.equals(requestID,"com.bradalia.luna.AutoUnlock.Geofence.Exit")){
                    removeGeofence(geofence.getRequestId(), context);
                    AutoUnlockForegroundService.init(context, null, device_id);
                    new LunaEvent("Auto-Unlock").putCustomAttribute("GeoFence", "Exit").logThis();
                    AuAux.showDebugNotification(context,"Left GEO triggered", ++AuAux.debugNotifId);
                }
            }
        } else if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            // Mirrors the exit branch but matches the wake-up kind. For example,
            // "...Geofence.Enter.WakeUp_device_ABC" starts the service for device "ABC".
            for(Geofence geofence : geofencingEvent.getTriggeringGeofences()){
                String requestID = null;
                String device_id;
                try {
                    String[] idArr = geofence.getRequestId().split("_device_");
                    requestID = idArr[0];
                    device_id = idArr[1];
                }catch (Exception e){
                    AuAux.showDebugNotification(context, "Failed to parse enter geofence id", ++AuAux.debugNotifId);
                    device_id = null;
                }

                if(TextUtils.equals(requestID,"com.bradalia.luna.AutoUnlock.Geofence.Enter.WakeUp")){
                    removeGeofence(geofence.getRequestId(), context);
                    AutoUnlockForegroundService.init(context, null, device_id);
                    new LunaEvent("Auto-Unlock").putCustomAttribute("GeoFence", "WakeUp").logThis();
                    AuAux.showDebugNotification(context,"WakeUp GEO triggered", ++AuAux.debugNotifId);
                }
            }
        }
    }
}
