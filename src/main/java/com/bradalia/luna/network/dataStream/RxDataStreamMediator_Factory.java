/*
 * Builds RxDataStreamMediator instances for Dagger: get() takes one RxDataStream from each of the
 * two providers and passes them to the constructor in the same order, first provider first.
 */
package com.bradalia.luna.network.dataStream;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RxDataStreamMediator_Factory implements Factory<RxDataStreamMediator> {
  public final Provider<RxDataStream> dataStreamProvider;

  public final Provider<RxDataStream> secondDataStreamProvider;

  public RxDataStreamMediator_Factory(Provider<RxDataStream> dataStreamProvider,
      Provider<RxDataStream> secondDataStreamProvider) {
    this.dataStreamProvider = dataStreamProvider;
    this.secondDataStreamProvider = secondDataStreamProvider;
  }

  @Override
  public RxDataStreamMediator get() {
    // Both providers are resolved on every call, so whether two mediators share streams depends
    // only on how those providers are scoped.
    return newInstance(dataStreamProvider.get(), secondDataStreamProvider.get());
  }

  public static RxDataStreamMediator_Factory create(Provider<RxDataStream> dataStreamProvider,
      Provider<RxDataStream> secondDataStreamProvider) {
    return new RxDataStreamMediator_Factory(dataStreamProvider, secondDataStreamProvider);
  }

  /**
   * Builds a mediator straight from two streams with no providers involved; get() routes through
   * here so both paths construct it the same way.
   */
  public static RxDataStreamMediator newInstance(RxDataStream dataStream,
      RxDataStream secondDataStream) {
    return new RxDataStreamMediator(dataStream, secondDataStream);
  }
}
