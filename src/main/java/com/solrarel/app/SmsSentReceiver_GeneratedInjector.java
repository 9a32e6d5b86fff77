/*
 * Declares the injection method through which SingletonC fills in an SmsSentReceiver.
 */
package com.solrarel.app;

public interface SmsSentReceiver_GeneratedInjector {
  void injectSmsSentReceiver(SmsSentReceiver smsSentReceiver);
}
