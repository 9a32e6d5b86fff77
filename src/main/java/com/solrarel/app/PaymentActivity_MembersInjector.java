/*
 * Fills PaymentActivity's smsStatusModel field from a provider. The instance method fetches the
 * value and passes it to the static writer.
 */
package com.solrarel.app;

import com.solrarel.app.viewModel.SmsStatusModel;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class PaymentActivity_MembersInjector implements MembersInjector<PaymentActivity> {
  private final Provider<SmsStatusModel> smsStatusModelProvider;

  public PaymentActivity_MembersInjector(Provider<SmsStatusModel> smsStatusModelProvider) {
    this.smsStatusModelProvider = smsStatusModelProvider;
  }

  public static MembersInjector<PaymentActivity> create(
      Provider<SmsStatusModel> smsStatusModelProvider) {
    return new PaymentActivity_MembersInjector(smsStatusModelProvider);
  }

  @Override
  public void injectMembers(PaymentActivity instance) {
    // Calls the provider once per injection, so whether two activities share a model depends on
    // the binding's scope.
    injectSmsStatusModel(instance, smsStatusModelProvider.get());
  }

  /**
   * Overwrites any earlier value without a null check, and it needs the field to be visible within
   * the package.
   */
  public static void injectSmsStatusModel(PaymentActivity instance,
      SmsStatusModel smsStatusModel) {
    instance.smsStatusModel = smsStatusModel;
  }
}
