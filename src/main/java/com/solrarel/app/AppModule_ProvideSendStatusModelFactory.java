/*
 * Supplies the SmsStatusModel binding by delegating to the shared AppModule instance and rejecting
 * a null result. Each get() calls the module method again, so whether callers share one model
 * depends on AppModule and on the binding's scope.
 */
package com.solrarel.app;

import com.solrarel.app.viewModel.SmsStatusModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideSendStatusModelFactory implements Factory<SmsStatusModel> {
  @Override
  public SmsStatusModel get() {
    return provideSendStatusModel();
  }

  // Every call returns the same stateless factory, created lazily the first time InstanceHolder is
  // loaded.
  public static AppModule_ProvideSendStatusModelFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SmsStatusModel provideSendStatusModel() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSendStatusModel());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvideSendStatusModelFactory INSTANCE = new AppModule_ProvideSendStatusModelFactory();
  }
}
