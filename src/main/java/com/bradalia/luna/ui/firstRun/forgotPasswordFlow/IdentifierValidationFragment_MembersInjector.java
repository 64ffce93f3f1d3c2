/*
 * Supplies an IdentifierValidationFragment with its IncomingSMSRetriever: injectMembers pulls a
 * value from the stored provider each time and assigns it to the fragment's smsRetriever field
 * through the static injectSmsRetriever.
 */
package com.bradalia.luna.ui.firstRun.forgotPasswordFlow;

import com.bradalia.luna.system.IncomingSMSRetriever;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IdentifierValidationFragment_MembersInjector implements MembersInjector<IdentifierValidationFragment> {
  public final Provider<IncomingSMSRetriever> smsRetrieverProvider;

  public IdentifierValidationFragment_MembersInjector(
      Provider<IncomingSMSRetriever> smsRetrieverProvider) {
    this.smsRetrieverProvider = smsRetrieverProvider;
  }

  /**
   * Static factory that only wraps the constructor, so a caller holding just a provider can build
   * the injector.
   */
  public static MembersInjector<IdentifierValidationFragment> create(
      Provider<IncomingSMSRetriever> smsRetrieverProvider) {
    return new IdentifierValidationFragment_MembersInjector(smsRetrieverProvider);
  }

  @Override
  public void injectMembers(IdentifierValidationFragment instance) {
    injectSmsRetriever(instance, smsRetrieverProvider.get());
  }

  public static void injectSmsRetriever(IdentifierValidationFragment instance,
      IncomingSMSRetriever smsRetriever) {
    instance.smsRetriever = smsRetriever;
  }
}
