/*
 * Sets ActivityFeedFragment's two injected fields, the data stream mediator and the date
 * formatter, from Dagger providers. injectMembers fetches one value from each provider per call
 * and assigns it through the static helpers. Those helpers can also be called directly to set a
 * single field.
 */
package com.bradalia.luna.ui.main.house;

import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.utils.AugustDateFormat;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityFeedFragment_MembersInjector implements MembersInjector<ActivityFeedFragment> {
  public final Provider<RxDataStreamMediator> dataStreamProvider;

  public final Provider<AugustDateFormat> augustDateFormatProvider;

  public ActivityFeedFragment_MembersInjector(Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<AugustDateFormat> augustDateFormatProvider) {
    this.dataStreamProvider = dataStreamProvider;
    this.augustDateFormatProvider = augustDateFormatProvider;
  }

  public static MembersInjector<ActivityFeedFragment> create(
      Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<AugustDateFormat> augustDateFormatProvider) {
    return new ActivityFeedFragment_MembersInjector(dataStreamProvider, augustDateFormatProvider);
  }

  @Override
  public void injectMembers(ActivityFeedFragment instance) {
    // get() is called on every injection, so whether two fragments share an instance depends on
    // how each provider is scoped.
    injectDataStream(instance, dataStreamProvider.get());
    injectAugustDateFormat(instance, augustDateFormatProvider.get());
  }

  public static void injectDataStream(ActivityFeedFragment instance,
      RxDataStreamMediator dataStream) {
    instance.dataStream = dataStream;
  }

  public static void injectAugustDateFormat(ActivityFeedFragment instance,
      AugustDateFormat augustDateFormat) {
    instance.augustDateFormat = augustDateFormat;
  }
}
