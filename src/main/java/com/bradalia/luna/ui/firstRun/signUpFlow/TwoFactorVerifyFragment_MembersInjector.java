/*
 * Fills the smsRetriever field of a TwoFactorVerifyFragment: injectMembers asks the held provider
 * for an IncomingSMSRetriever on every call and passes it to the static setter, which assigns it.
 */
package com.bradalia.luna.ui.firstRun.signUpFlow;

import com.bradalia.luna.system.IncomingSMSRetriever;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TwoFactorVerifyFragment_MembersInjector implements MembersInjector<TwoFactorVerifyFragment> {
  public final Provider<IncomingSMSRetriever> smsRetrieverProvider;

  public TwoFactorVerifyFragment_MembersInjector(
      Provider<IncomingSMSRetriever> smsRetrieverProvider) {
    this.smsRetrieverProvider = smsRetrieverProvider;
  }

  public static MembersInjector<TwoFactorVerifyFragment> create(
      Provider<IncomingSMSRetriever> smsRetrieverProvider) {
    return new TwoFactorVerifyFragment_MembersInjector(smsRetrieverProvider);
  }

  @Override
  public void injectMembers(TwoFactorVerifyFragment instance) {
    injectSmsRetriever(instance, smsRetrieverProvider.get());
  }

  /**
   * Can be called on its own to set the retriever directly, bypassing the provider, with any value
   * the caller already holds.
   */
  public static void injectSmsRetriever(TwoFactorVerifyFragment instance,
      IncomingSMSRetriever smsRetriever) {
    instance.smsRetriever = smsRetriever;
  }
}
