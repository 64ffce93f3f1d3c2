/*
 * Sets the RxDataStreamMediator and AugustDateFormat dependencies on an existing
 * VideoDownloadService. injectMembers pulls one value from each stored provider, data stream
 * first, and passes it to the static inject method that writes the field directly. Those static
 * methods can also be called on their own with specific values.
 */
package com.bradalia.luna.system;

import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.utils.AugustDateFormat;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoDownloadService_MembersInjector implements MembersInjector<VideoDownloadService> {
  public final Provider<RxDataStreamMediator> dataStreamProvider;

  public final Provider<AugustDateFormat> augustDateFormatProvider;

  public VideoDownloadService_MembersInjector(
      Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<AugustDateFormat> augustDateFormatProvider) {
    this.dataStreamProvider = dataStreamProvider;
    this.augustDateFormatProvider = augustDateFormatProvider;
  }

  public static MembersInjector<VideoDownloadService> create(
      Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<AugustDateFormat> augustDateFormatProvider) {
    return new VideoDownloadService_MembersInjector(dataStreamProvider, augustDateFormatProvider);
  }

  @Override
  public void injectMembers(VideoDownloadService instance) {
    injectDataStream(instance, dataStreamProvider.get());
    injectAugustDateFormat(instance, augustDateFormatProvider.get());
  }

  /**
   * Assigns the dataStream field, storing whatever value is passed in.
   */
  public static void injectDataStream(VideoDownloadService instance,
      RxDataStreamMediator dataStream) {
    instance.dataStream = dataStream;
  }

  /**
   * Assigns the field named dateFormat, which is the name the service uses for it.
   */
  public static void injectAugustDateFormat(VideoDownloadService instance,
      AugustDateFormat augustDateFormat) {
    instance.dateFormat = augustDateFormat;
  }
}
