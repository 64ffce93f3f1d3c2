// Stand-in of Play services location (the registry serves it, but it works only through the Google Play services app, which Robolectric has not): keeps the phone's geofences (one set for the app, as the system does) and follows every
// fix of Android's LocationManager (its passive provider); when the phone crosses a fence in a
// direction the fence reports, it sends the fence's PendingIntent with the transition, the fence ids
// and the fix (read back by GeofencingEvent).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient implements LocationListener {
    private static GeofencingClient instance;

    private final Context context;
    private final Map<String, Fence> fences = new LinkedHashMap<>();

    private static class Fence {
        Geofence geofence;
        PendingIntent intent;
        int initialTrigger;
        Boolean inside;
    }

    private GeofencingClient(Context context) {
        this.context = context;
        context.getSystemService(LocationManager.class)
                .requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
    }

    static synchronized GeofencingClient get(Context context) {
        if (instance == null || instance.context != context) {
            instance = new GeofencingClient(context);
        }
        return instance;
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        Location last = context.getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        for (Geofence geofence : request.geofences) {
            Fence fence = new Fence();
            fence.geofence = geofence;
            fence.intent = intent;
            fence.initialTrigger = request.initialTrigger;
            fences.put(geofence.requestId, fence);
        }
        if (last != null) {
            onLocationChanged(last);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        fences.keySet().removeAll(requestIds);
        return Tasks.forResult(null);
    }

    @Override
    public void onLocationChanged(Location location) {
        float[] distance = new float[1];
        for (Fence fence : new ArrayList<>(fences.values())) {
            Location.distanceBetween(fence.geofence.latitude, fence.geofence.longitude,
                    location.getLatitude(), location.getLongitude(), distance);
            boolean inside = distance[0] <= fence.geofence.radius;
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            boolean crossed = fence.inside == null ? (fence.initialTrigger & transition) != 0 : fence.inside != inside;
            fence.inside = inside;
            if (crossed && (fence.geofence.transitionTypes & transition) != 0) {
                ArrayList<String> ids = new ArrayList<>();
                ids.add(fence.geofence.requestId);
                Intent fillIn = new Intent()
                        .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                        .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, ids)
                        .putExtra(GeofencingEvent.EXTRA_LOCATION, location);
                try {
                    fence.intent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    fences.remove(fence.geofence.requestId);
                }
            }
        }
    }
}
