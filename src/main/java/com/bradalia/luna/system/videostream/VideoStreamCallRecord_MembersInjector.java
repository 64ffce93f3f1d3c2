/*
 * Fills in the mediator field of an existing VideoStreamCallRecord: injectMembers takes a fresh
 * value from the provider on each call and hands it to injectBroker, which writes the
 * package-visible field directly. create wraps a provider in a new injector.
 */
package com.bradalia.luna.system.videostream;

import com.bradalia.luna.network.dataStream.RxDataStreamMediator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoStreamCallRecord_MembersInjector implements MembersInjector<VideoStreamCallRecord> {
  private final Provider<RxDataStreamMediator> mediatorProvider;

  public VideoStreamCallRecord_MembersInjector(Provider<RxDataStreamMediator> mediatorProvider) {
    this.mediatorProvider = mediatorProvider;
  }

  public static MembersInjector<VideoStreamCallRecord> create(
      Provider<RxDataStreamMediator> mediatorProvider) {
    return new VideoStreamCallRecord_MembersInjector(mediatorProvider);
  }

  @Override
  public void injectMembers(VideoStreamCallRecord instance) {
    injectBroker(instance, mediatorProvider.get());
  }

  public static void injectBroker(VideoStreamCallRecord instance,
      RxDataStreamMediator broker) {
    instance.mediator = broker;
  }
}
