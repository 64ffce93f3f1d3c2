/*
 * Fills the remoteConfig field of a BasePromptHelper from a RemoteConfig provider, which
 * isReadyForReview later reads for its cooldown. injectMembers asks the provider for an instance
 * on each call, and the static injectRemoteConfig just assigns the public field, so it can also be
 * used directly with any instance.
 */
package com.bradalia.luna.promt.review;

import com.bradalia.luna.utils.RemoteConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasePromptHelper_MembersInjector implements MembersInjector<BasePromptHelper> {

    public final Provider<RemoteConfig> remoteConfigProvider;

    public BasePromptHelper_MembersInjector(Provider<RemoteConfig> remoteConfigProvider) {
        this.remoteConfigProvider = remoteConfigProvider;
    }

    public static MembersInjector<BasePromptHelper> create(Provider<RemoteConfig> remoteConfigProvider) {
        return new BasePromptHelper_MembersInjector(remoteConfigProvider);
    }

    @Override
    public void injectMembers(BasePromptHelper promptHelper) {
        injectRemoteConfig(promptHelper, remoteConfigProvider.get());
    }

    public static void injectRemoteConfig(BasePromptHelper promptHelper, RemoteConfig remoteConfig) {
        promptHelper.remoteConfig = remoteConfig;
    }
}
