/*
 * Sets the lockRepository and dualLockRepository fields of a DualLockViewModelFactory from two
 * providers held by the injector. injectMembers calls each provider's get() at the moment of
 * injection, not when the injector is built, and it assigns the lock repository before the dual
 * lock one.
 */
package com.bradalia.luna.model;

import unnamed.DualLockRepository;
import unnamed.JavaxProvider;
import unnamed.LockRepository;
import unnamed.MembersInjector;
import unnamed.Provider;
import unnamed.Providers;

public final class DualLockViewModelFactory_MembersInjector implements MembersInjector<DualLockViewModelFactory> {
    private final Provider<LockRepository> lockRepositoryProvider;
    private final Provider<DualLockRepository> dualLockRepositoryProvider;

    public DualLockViewModelFactory_MembersInjector(Provider<LockRepository> provider, Provider<DualLockRepository> provider2) {
        this.lockRepositoryProvider = provider;
        this.dualLockRepositoryProvider = provider2;
    }

    public static MembersInjector<DualLockViewModelFactory> create(Provider<LockRepository> provider, Provider<DualLockRepository> provider2) {
        return new DualLockViewModelFactory_MembersInjector(provider, provider2);
    }

    public static void injectDualLockRepository(DualLockViewModelFactory dualLockViewModelFactory, DualLockRepository dualLockRepository) {
        dualLockViewModelFactory.dualLockRepository = dualLockRepository;
    }

    public static void injectLockRepository(DualLockViewModelFactory dualLockViewModelFactory, LockRepository lockRepository) {
        dualLockViewModelFactory.lockRepository = lockRepository;
    }

    @Override
    public void injectMembers(DualLockViewModelFactory dualLockViewModelFactory) {
        // Because the providers are read here and not in the constructor, the injector can be
        // created before either repository instance exists.
        injectLockRepository(dualLockViewModelFactory, this.lockRepositoryProvider.get());
        injectDualLockRepository(dualLockViewModelFactory, this.dualLockRepositoryProvider.get());
    }

    /**
     * JavaxProvider overload: Providers.asDaggerProvider wraps each source, so both create methods
     * end in the same constructor and behave alike afterwards.
     */
    public static MembersInjector<DualLockViewModelFactory> create(JavaxProvider<LockRepository> provider, JavaxProvider<DualLockRepository> provider2) {
        return new DualLockViewModelFactory_MembersInjector(Providers.asDaggerProvider(provider), Providers.asDaggerProvider(provider2));
    }
}
