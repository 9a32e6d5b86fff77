/*
 * Declares the injection method through which SingletonC fills in an App.
 */
package com.solrarel.app;

public interface App_GeneratedInjector {
  void injectApp(App app);
}
