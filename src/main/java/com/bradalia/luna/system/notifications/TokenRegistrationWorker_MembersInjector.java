/*
 * Sets the ujetHelper field of a TokenRegistrationWorker from a Dagger provider. injectMembers
 * takes one value from the provider on each call and passes it to the static injectUjetHelper.
 * That method writes the field directly, so it can also be used on its own when a UjetHelper is
 * already at hand.
 */
package com.bradalia.luna.system.notifications;

import com.bradalia.luna.utils.UjetHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TokenRegistrationWorker_MembersInjector implements MembersInjector<TokenRegistrationWorker> {
  public final Provider<UjetHelper> ujetHelperProvider;

  public TokenRegistrationWorker_MembersInjector(
      Provider<UjetHelper> ujetHelperProvider) {
    this.ujetHelperProvider = ujetHelperProvider;
  }

  public static MembersInjector<TokenRegistrationWorker> create(
      Provider<UjetHelper> ujetHelperProvider) {
    return new TokenRegistrationWorker_MembersInjector(ujetHelperProvider);
  }

  public static void injectUjetHelper(TokenRegistrationWorker instance, UjetHelper ujetHelper) {
    instance.ujetHelper = ujetHelper;
  }

  @Override
  public void injectMembers(TokenRegistrationWorker instance) {
    injectUjetHelper(instance, ujetHelperProvider.get());
  }
}
