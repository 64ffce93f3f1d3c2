/*
 * Fills the augustDateFormat field of an Event that already exists: injectMembers asks the
 * provider for a value on each call and passes it to the static setter, which only assigns it.
 */
package com.bradalia.luna.model.utility;

import com.bradalia.luna.utils.AugustDateFormat;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector: fills the augustDateFormat field of an Event that
 * already exists.
 */
public final class Event_MembersInjector implements MembersInjector<Event> {
  public final Provider<AugustDateFormat> augustDateFormatProvider;

  public Event_MembersInjector(
      Provider<AugustDateFormat> augustDateFormatProvider) {
    this.augustDateFormatProvider = augustDateFormatProvider;
  }

  public static MembersInjector<Event> create(
      Provider<AugustDateFormat> augustDateFormatProvider) {
    return new Event_MembersInjector(augustDateFormatProvider);
  }

  @Override
  public void injectMembers(Event instance) {
    // The provider is asked again for each Event injected, so whether Events share one format
    // depends on that provider.
    injectAugustDateFormat(instance, augustDateFormatProvider.get());
  }

  /**
   * Callable without a provider; the given value, even null, is stored as is.
   */
  public static void injectAugustDateFormat(Event instance,
      AugustDateFormat augustDateFormat) {
    instance.augustDateFormat = augustDateFormat;
  }
}
