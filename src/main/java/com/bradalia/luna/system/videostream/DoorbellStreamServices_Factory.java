/*
 * Supplies DoorbellStreamServices for dependency injection: get() takes a mediator from the
 * provider on each call and builds a new instance, so any single-instance scoping comes from the
 * component rather than from here. create wraps a provider, and newInstance constructs an instance
 * directly.
 */
package com.bradalia.luna.system.videostream;

import com.bradalia.luna.network.dataStream.RxDataStreamMediator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DoorbellStreamServices_Factory implements Factory<DoorbellStreamServices> {
  private final Provider<RxDataStreamMediator> mediatorProvider;

  public DoorbellStreamServices_Factory(Provider<RxDataStreamMediator> mediatorProvider) {
    this.mediatorProvider = mediatorProvider;
  }

  @Override
  public DoorbellStreamServices get() {
    return newInstance(mediatorProvider.get());
  }

  public static DoorbellStreamServices_Factory create(
      Provider<RxDataStreamMediator> mediatorProvider) {
    return new DoorbellStreamServices_Factory(mediatorProvider);
  }

  public static DoorbellStreamServices newInstance(RxDataStreamMediator mediator) {
    return new DoorbellStreamServices(mediator);
  }
}
