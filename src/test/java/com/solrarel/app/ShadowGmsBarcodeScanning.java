/*
 * A test sets rawValue and then triggers a scan. The scanner returned by the shadowed getClient
 * answers startScan with an already completed Task, so the app's scan handling runs without a
 * camera.
 */
package com.solrarel.app;

import android.content.Context;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Play services' code scanner, which can't run under Robolectric: a shadow of
 * GmsBarcodeScanning whose scanner at once gives a barcode holding the test's raw value.
 */
@Implements(GmsBarcodeScanning.class)
public class ShadowGmsBarcodeScanning {
  /**
   * Read each time startScan runs, so a test must set it before triggering the scan.
   */
  static String rawValue;

  @Implementation
  protected static GmsBarcodeScanner getClient(Context context, GmsBarcodeScannerOptions options) {
    return new GmsBarcodeScanner() {
      @Override
      public Task<Barcode> startScan() {
        // A dynamic proxy implements BarcodeSource. getRawValue returns rawValue and every other
        // method returns null, which makes a method with a primitive return type throw
        // NullPointerException.
        BarcodeSource source = (BarcodeSource) Proxy.newProxyInstance(BarcodeSource.class.getClassLoader(),
            new Class<?>[] {BarcodeSource.class},
            (proxy, method, args) -> method.getName().equals("getRawValue") ? rawValue : null);
        // Tasks.forResult gives a completed task, so listeners get the barcode as soon as the main
        // looper runs.
        return Tasks.forResult(new Barcode(source));
      }

      @Override
      public Feature[] getOptionalFeatures() {
        return new Feature[0];
      }
    };
  }
}
