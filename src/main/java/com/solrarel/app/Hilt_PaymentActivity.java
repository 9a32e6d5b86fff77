/*
 * Injects PaymentActivity's fields from its activity component at the start of onCreate. The
 * manager derives that component from the application's component.
 */
package com.solrarel.app;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt's base of PaymentActivity: injects it from ActivityC before super.onCreate.
 */
public abstract class Hilt_PaymentActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
  private final ActivityComponentManager componentManager = new ActivityComponentManager(this);

  private boolean injected = false;

  @Override
  public final ActivityComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (!injected) {
      injected = true;
      ((PaymentActivity_GeneratedInjector) generatedComponent())
          .injectPaymentActivity(UnsafeCasts.<PaymentActivity>unsafeCast(this));
    }
    // Injection comes before super.onCreate, so anything that call starts, such as restoring saved
    // state, already sees injected fields.
    super.onCreate(savedInstanceState);
  }
}
