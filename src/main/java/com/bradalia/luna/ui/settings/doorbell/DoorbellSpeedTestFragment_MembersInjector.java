/*
 * Injects the one RxDataStreamMediator that DoorbellSpeedTestFragment needs. The provider is held
 * from construction or from create, and injectMembers gets a mediator from it and stores it
 * through the static injectDataStream.
 */
package com.bradalia.luna.ui.settings.doorbell;

import com.bradalia.luna.network.dataStream.RxDataStreamMediator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DoorbellSpeedTestFragment_MembersInjector implements MembersInjector<DoorbellSpeedTestFragment> {
  public final Provider<RxDataStreamMediator> dataStreamProvider;

  public DoorbellSpeedTestFragment_MembersInjector(
      Provider<RxDataStreamMediator> dataStreamProvider) {
    this.dataStreamProvider = dataStreamProvider;
  }

  public static MembersInjector<DoorbellSpeedTestFragment> create(
      Provider<RxDataStreamMediator> dataStreamProvider) {
    return new DoorbellSpeedTestFragment_MembersInjector(dataStreamProvider);
  }

  @Override
  public void injectMembers(DoorbellSpeedTestFragment instance) {
    // A new get() happens on each injection, so injecting again replaces the field with whatever
    // the provider returns at that time.
    injectDataStream(instance, dataStreamProvider.get());
  }

  public static void injectDataStream(DoorbellSpeedTestFragment instance,
      RxDataStreamMediator dataStream) {
    instance.dataStream = dataStream;
  }
}
