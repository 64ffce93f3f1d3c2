/*
 * Binds UjetHelper as a singleton built from the Application. Its provider is an instance method,
 * so a UjetModule object is needed to call it.
 */
package com.bradalia.luna.dagger;

import android.app.Application;

import com.bradalia.luna.utils.UjetHelper;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class UjetModule {

    @Provides
    @Singleton
    public UjetHelper provideUjet(Application application) {
        return new UjetHelper(application);
    }
}
