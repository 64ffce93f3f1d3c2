/*
 * Injects an IncomingSMSRetriever into a CredentialValidateActivity's smsRetriever field, asking
 * the stored provider for a value on each injectMembers call.
 */
package com.bradalia.luna.ui.firstRun;

import com.bradalia.luna.system.IncomingSMSRetriever;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CredentialValidateActivity_MembersInjector implements MembersInjector<CredentialValidateActivity> {
  public final Provider<IncomingSMSRetriever> smsRetrieverProvider;

  public CredentialValidateActivity_MembersInjector(Provider<IncomingSMSRetriever> smsRetrieverProvider) {
    this.smsRetrieverProvider = smsRetrieverProvider;
  }

  public static MembersInjector<CredentialValidateActivity> create(Provider<IncomingSMSRetriever> smsRetrieverProvider) {
    return new CredentialValidateActivity_MembersInjector(smsRetrieverProvider);
  }

  @Override
  public void injectMembers(CredentialValidateActivity instance) {
    injectSmsRetriever(instance, smsRetrieverProvider.get());
  }

  /**
   * Assigns the field directly, so a caller that already holds a retriever can set it without
   * going through the provider.
   */
  public static void injectSmsRetriever(CredentialValidateActivity instance,
      IncomingSMSRetriever smsRetriever) {
    instance.smsRetriever = smsRetriever;
  }
}
