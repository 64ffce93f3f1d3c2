/*
 * Hands out the doorbell event detail repository by asking the Companion of each type for its
 * instance.
 */
package com.bradalia.luna.ui.main.house.activitylog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail.DoorbellEventDetailLocalDataSource;
import com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail.DoorbellEventDetailRemoteDataSource;
import com.bradalia.luna.ui.main.house.activitylog.doorbelleventdetail.DoorbellEventDetailRepository;
import com.google.common.base.Preconditions;

/**
 * Provides the DoorbellEventDetailRepository built from its local and remote data sources.
 */
public class Injection {


    static public DoorbellEventDetailRepository provideTasksRepository(@NonNull Context context) {
        // Guava throws NullPointerException here when the context is null.
        Preconditions.checkNotNull(context);
        // Passes the local source first and the remote source second to the repository's
        // getInstance.
        return DoorbellEventDetailRepository.Companion.getInstance(DoorbellEventDetailLocalDataSource.Companion.getInstance(),DoorbellEventDetailRemoteDataSource.Companion.getInstance());

    }
}
