/*
 * Fills three fields of DoorbellDeviceInfoFragment: a data stream mediator, the doorbell stream
 * services and a branded URL creator. The providers given to the constructor or to create are
 * kept. injectMembers asks each provider for a value in that order and passes it to a matching
 * static setter, and each setter can also be used alone.
 */
package com.bradalia.luna.ui.settings.doorbell;

import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.system.videostream.DoorbellStreamServices;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DoorbellDeviceInfoFragment_MembersInjector implements MembersInjector<DoorbellDeviceInfoFragment> {
  public final Provider<RxDataStreamMediator> dataStreamProvider;

  /**
   * Feeds the fragment field named videoStreamController, not a field named after this provider.
   */
  public final Provider<DoorbellStreamServices> doorbellStreamServicesProvider;

  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public DoorbellDeviceInfoFragment_MembersInjector(
      Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<DoorbellStreamServices> doorbellStreamServicesProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.dataStreamProvider = dataStreamProvider;
    this.doorbellStreamServicesProvider = doorbellStreamServicesProvider;
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<DoorbellDeviceInfoFragment> create(
      Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<DoorbellStreamServices> doorbellStreamServicesProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new DoorbellDeviceInfoFragment_MembersInjector(dataStreamProvider,
        doorbellStreamServicesProvider, brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(DoorbellDeviceInfoFragment instance) {
    // Each get() is called on every injection and the three fields are set one after another, so a
    // provider that throws leaves the later fields unset.
    injectDataStream(instance, dataStreamProvider.get());
    injectVideoStreamController(instance, doorbellStreamServicesProvider.get());
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  /**
   * Direct assignment with nothing checked, so passing null leaves the field null.
   */
  public static void injectDataStream(DoorbellDeviceInfoFragment instance,
      RxDataStreamMediator dataStream) {
    instance.dataStream = dataStream;
  }

  public static void injectVideoStreamController(DoorbellDeviceInfoFragment instance,
      DoorbellStreamServices videoStreamController) {
    instance.videoStreamController = videoStreamController;
  }

  public static void injectBrandedUrlCreator(DoorbellDeviceInfoFragment instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
