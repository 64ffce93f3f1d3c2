/*
 * Fills the data-stream mediator field of an AbstractWifiProvisionFragment. injectMembers takes
 * one value from the stored provider and hands it to injectDataStream, which assigns the
 * fragment's dataStreamMediator.
 */
package com.bradalia.luna.ui.setup.common;

import com.bradalia.luna.network.dataStream.RxDataStreamMediator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AbstractWifiProvisionFragment_MembersInjector implements MembersInjector<AbstractWifiProvisionFragment> {
  public final Provider<RxDataStreamMediator> dataStreamProvider;

  public AbstractWifiProvisionFragment_MembersInjector(
      Provider<RxDataStreamMediator> dataStreamProvider) {
    this.dataStreamProvider = dataStreamProvider;
  }

  public static MembersInjector<AbstractWifiProvisionFragment> create(
      Provider<RxDataStreamMediator> dataStreamProvider) {
    return new AbstractWifiProvisionFragment_MembersInjector(dataStreamProvider);
  }

  @Override
  public void injectMembers(AbstractWifiProvisionFragment instance) {
    // The provider is asked again on each call, so whether fragments share one mediator depends on
    // how that provider is bound.
    injectDataStream(instance, dataStreamProvider.get());
  }

  public static void injectDataStream(AbstractWifiProvisionFragment instance,
      RxDataStreamMediator dataStream) {
    instance.dataStreamMediator = dataStream;
  }
}
