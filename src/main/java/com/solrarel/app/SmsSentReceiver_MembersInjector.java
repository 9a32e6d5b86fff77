/*
 * Fills SmsSentReceiver's sendStatusModel field from a provider. The instance method fetches the
 * value and passes it to the static writer, which is the same pattern
 * PaymentActivity_MembersInjector uses.
 */
package com.solrarel.app;

import com.solrarel.app.viewModel.SmsStatusModel;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class SmsSentReceiver_MembersInjector implements MembersInjector<SmsSentReceiver> {
  private final Provider<SmsStatusModel> sendStatusModelProvider;

  public SmsSentReceiver_MembersInjector(Provider<SmsStatusModel> sendStatusModelProvider) {
    this.sendStatusModelProvider = sendStatusModelProvider;
  }

  public static MembersInjector<SmsSentReceiver> create(
      Provider<SmsStatusModel> sendStatusModelProvider) {
    return new SmsSentReceiver_MembersInjector(sendStatusModelProvider);
  }

  @Override
  public void injectMembers(SmsSentReceiver instance) {
    // Calls the provider once per injection, so receiving the same model that PaymentActivity gets
    // depends on the binding's scope.
    injectSendStatusModel(instance, sendStatusModelProvider.get());
  }

  /**
   * Assigns directly and overwrites any earlier value, so the field must stay visible within the
   * package.
   */
  public static void injectSendStatusModel(SmsSentReceiver instance,
      SmsStatusModel sendStatusModel) {
    instance.sendStatusModel = sendStatusModel;
  }
}
