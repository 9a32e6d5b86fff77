/*
 * Declares the injection method through which ActivityC fills in a PaymentActivity.
 */
package com.solrarel.app;

public interface PaymentActivity_GeneratedInjector {
  void injectPaymentActivity(PaymentActivity paymentActivity);
}
