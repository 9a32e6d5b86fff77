/*
 * Injects SmsSentReceiver on its first broadcast, taking the component from the received context,
 * because a receiver has no earlier callback. Later broadcasts skip injection after one volatile
 * read.
 */
package com.solrarel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt's base of SmsSentReceiver: injects it from SingletonC on its first onReceive.
 */
public abstract class Hilt_SmsSentReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((SmsSentReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context))
              .injectSmsSentReceiver(UnsafeCasts.<SmsSentReceiver>unsafeCast(this));
          // Set only after injection returns, and the field is volatile, so no thread sees true
          // before the fields are assigned.
          injected = true;
        }
      }
    }
  }
}
