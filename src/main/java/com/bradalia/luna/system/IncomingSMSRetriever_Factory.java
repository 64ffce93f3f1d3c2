/*
 * Dagger factory for IncomingSMSRetriever. The constructor takes no arguments, so one shared
 * stateless INSTANCE serves every create call, while get builds a new retriever each time.
 */
package com.bradalia.luna.system;

import dagger.internal.Factory;

public final class IncomingSMSRetriever_Factory implements Factory<IncomingSMSRetriever> {
  public static final IncomingSMSRetriever_Factory INSTANCE = new IncomingSMSRetriever_Factory();

  @Override
  public IncomingSMSRetriever get() {
    return newInstance();
  }

  public static IncomingSMSRetriever_Factory create() {
    return INSTANCE;
  }

  public static IncomingSMSRetriever newInstance() {
    return new IncomingSMSRetriever();
  }
}
