package com.bradalia.luna.utils.rx;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.vanniktech.rxpermission.Permission;
import com.vanniktech.rxpermission.RealRxPermission;
import com.vanniktech.rxpermission.RxPermission;

import io.reactivex.Maybe;
import io.reactivex.Single;

/** Utility class for getting permissions from the user through the RxPermissions androidx. */
public class RxPermissions {

    private final Context context;
    private final Maybe<Boolean> retryOnRationale;
    private final Runnable onDenied;

    public RxPermissions(
            Context context, Maybe<Boolean> retryOnRationale, Runnable onDeniedPermission) {
        this.context = context;
        this.retryOnRationale = retryOnRationale;
        this.onDenied = onDeniedPermission;
    }

    /**
     * Checks if the given permissions have been granted by the user.
     *
     * @param context The application context.
     * @param permissions A list of permissions
     * @return True if we have permission.
     */
    public static boolean isGranted(Context context, String... permissions) {
        RealRxPermission permissionsClient = RealRxPermission.getInstance(context);
        for (String permission : permissions) {
            // Stops at the first missing permission; with no permissions it returns true.
            if (!permissionsClient.isGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks and asks the user for permissions when needed.
     *
     * <p>If we do not have a permission:
     *
     * <ul>
     *   <li>If the permission is normal, it will automatically be accepted.
     *   <li>If the permission is denied, and has a rationale field,
     *   <ul>
     *     <li>If {@link #retryOnRationale} returns true, will try to request again.
     *     <li>If {@link #retryOnRationale} returns false OR an error, {@link #onDenied} will be triggered.
     *   </ul>
     *   <li>If the permission is denied and never asks again triggers {@link #onDenied} will be triggered.
     * </ul>
     *
     * @param permissions A list of permissions
     * @return Will emit true when they have been accepted or false when they have been denied for the
     *     last time.
     */
    public Maybe<Boolean> requestPermissions(String... permissions) {
        return requestState(permissions)
                .flatMapMaybe(
                        st -> {
                            switch (st) {
                                case GRANTED:
                                    return Maybe.just(true);
                                case DENIED:
                                    // retryOnRationale is subscribed again on each denial; true
                                    // repeats the whole request recursively, while false or an
                                    // error runs onDenied and completes empty.
                                    return retryOnRationale.onErrorReturnItem(false).flatMap(
                                            retry -> {
                                                if (retry) {
                                                    return requestPermissions(permissions);
                                                }
                                                onDenied.run();
                                                return Maybe.<Boolean>empty();
                                            });
                                // Every other state runs onDenied before completing empty.
                                default:
                                    onDenied.run();
                                    return Maybe.empty();
                            }
                        })
                .flatMap(b -> b ? Maybe.just(true) : Maybe.empty());
    }

    private Single<Permission.State> requestState(String... permissions) {
        // With several permissions, each result is folded into one state starting from GRANTED.
        if (permissions.length > 1) {
            return getPermissionClient()
                    .requestEach(permissions)
                    .reduce(
                            Permission.State.GRANTED,
                            (st, permission) -> {
                                Permission.State permState = permission.state();
                                // Keeps the later state in Permission.State declaration order, so
                                // a single worse result outranks any number of grants.
                                return permState.compareTo(st) > 0 ? permState : st;
                            });
        } else {
            // A single permission is requested directly; an empty array throws
            // ArrayIndexOutOfBoundsException here.
            return getPermissionClient().request(permissions[0])
                    .map(Permission::state);
        }
    }

    @VisibleForTesting
    RxPermission getPermissionClient() {
        return RealRxPermission.getInstance(context);
    }
}
