/*
 * Sets three dependencies on an existing SeamlessController: a UserPromptManager, an
 * AugustDateFormat and a DeviceCapabilityDao. The constructor and create keep one Provider for
 * each. injectMembers fetches a value from each provider and hands it to the matching static
 * inject method, which writes the field directly, so those fields must be reachable from this
 * package.
 */
package com.bradalia.luna.system;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.promt.UserPromptManager;
import com.bradalia.luna.utils.AugustDateFormat;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SeamlessController_MembersInjector implements MembersInjector<SeamlessController> {
  public final Provider<UserPromptManager> userPromptManagerProvider;

  public final Provider<AugustDateFormat> augustDateFormatProvider;

  public final Provider<DeviceCapabilityDao> capabilityDaoProvider;

  public SeamlessController_MembersInjector(
      Provider<UserPromptManager> userPromptManagerProvider,
      Provider<AugustDateFormat> augustDateFormatProvider,
      Provider<DeviceCapabilityDao> capabilityDaoProvider) {
    this.userPromptManagerProvider = userPromptManagerProvider;
    this.augustDateFormatProvider = augustDateFormatProvider;
    this.capabilityDaoProvider = capabilityDaoProvider;
  }

  public static MembersInjector<SeamlessController> create(
      Provider<UserPromptManager> userPromptManagerProvider,
      Provider<AugustDateFormat> augustDateFormatProvider,
      Provider<DeviceCapabilityDao> capabilityDaoProvider) {
    return new SeamlessController_MembersInjector(userPromptManagerProvider, augustDateFormatProvider, capabilityDaoProvider);
  }

  /**
   * Assigns in a fixed order: the prompt manager, then the date format, then the capability dao.
   * Whether each get() call creates a new object or reuses one depends on the provider's binding.
   */
  @Override
  public void injectMembers(SeamlessController instance) {
    injectUserPromptManager(instance, userPromptManagerProvider.get());
    injectAugustDateFormat(instance, augustDateFormatProvider.get());
    injectCapabilityDao(instance, capabilityDaoProvider.get());
  }

  public static void injectUserPromptManager(SeamlessController instance,
      UserPromptManager userPromptManager) {
    instance.userPromptManager = userPromptManager;
  }

  /**
   * Writes to the field named dateFormat, not augustDateFormat.
   */
  public static void injectAugustDateFormat(SeamlessController instance,
      AugustDateFormat dateFormat) {
    instance.dateFormat = dateFormat;
  }

  /**
   * Writes to deviceCapabilityDao; the method and parameter names drop the device prefix.
   */
  public static void injectCapabilityDao(SeamlessController instance,
      DeviceCapabilityDao capabilityDao) {
    instance.deviceCapabilityDao = capabilityDao;
  }
}
