/*
 * Supplies VideoStreamControlFragment with its DoorbellStreamServices for Dagger. injectMembers
 * fetches a new value from the provider on each call and writes it to the fragment's public
 * streamServices field. The static inject method lets a component set a value it already holds.
 */
package com.bradalia.luna.ui.main.doorbell;

import com.bradalia.luna.system.videostream.DoorbellStreamServices;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoStreamControlFragment_MembersInjector implements MembersInjector<VideoStreamControlFragment> {
  public final Provider<DoorbellStreamServices> streamServicesProvider;

  public VideoStreamControlFragment_MembersInjector(
      Provider<DoorbellStreamServices> streamServicesProvider) {
    this.streamServicesProvider = streamServicesProvider;
  }

  public static MembersInjector<VideoStreamControlFragment> create(
      Provider<DoorbellStreamServices> streamServicesProvider) {
    return new VideoStreamControlFragment_MembersInjector(streamServicesProvider);
  }

  @Override
  public void injectMembers(VideoStreamControlFragment instance) {
    // Calls the provider once for each injection.
    injectDoorbellStreamServices(instance, streamServicesProvider.get());
  }

  public static void injectDoorbellStreamServices(VideoStreamControlFragment instance,
      DoorbellStreamServices doorbellStreamServices) {
    instance.streamServices = doorbellStreamServices;
  }
}
