/*
 * Fills a MarsWifiProvisionFragment with an RxDataStreamMediator and a BrandedUrlCreator.
 * injectMembers first runs the base fragment's data-stream setter from
 * AbstractWifiProvisionFragment_MembersInjector, then this class's own setters, each of which
 * writes a fragment field directly.
 */
package com.bradalia.luna.ui.setup.doorbell;

import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.ui.setup.common.AbstractWifiProvisionFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MarsWifiProvisionFragment_MembersInjector implements MembersInjector<MarsWifiProvisionFragment> {
  public final Provider<RxDataStreamMediator> dataStreamProvider;

  public final Provider<BrandedUrlCreator> brandedUrlCreatorProvider;

  public MarsWifiProvisionFragment_MembersInjector(Provider<RxDataStreamMediator> dataStreamProvider, Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    this.dataStreamProvider = dataStreamProvider;
    this.brandedUrlCreatorProvider = brandedUrlCreatorProvider;
  }

  public static MembersInjector<MarsWifiProvisionFragment> create(
      Provider<RxDataStreamMediator> dataStreamProvider,
      Provider<BrandedUrlCreator> brandedUrlCreatorProvider) {
    return new MarsWifiProvisionFragment_MembersInjector(dataStreamProvider, brandedUrlCreatorProvider);
  }

  @Override
  public void injectMembers(MarsWifiProvisionFragment instance) {
    // The data stream is assigned twice, once through the base-class injector and once through
    // injectDataStream below. Each assignment calls get() separately, so each gets whatever the
    // provider returns on that call.
    AbstractWifiProvisionFragment_MembersInjector.injectDataStream(instance, dataStreamProvider.get());
    injectDataStream(instance, dataStreamProvider.get());
    injectBrandedUrlCreator(instance, brandedUrlCreatorProvider.get());
  }

  /**
   * Writes the fragment's dataStream field as given, null included.
   */
  public static void injectDataStream(MarsWifiProvisionFragment instance,
      RxDataStreamMediator dataStream) {
    instance.dataStream = dataStream;
  }

  /**
   * Stores the argument as given; no other field is touched.
   */
  public static void injectBrandedUrlCreator(MarsWifiProvisionFragment instance,
      BrandedUrlCreator brandedUrlCreator) {
    instance.brandedUrlCreator = brandedUrlCreator;
  }
}
