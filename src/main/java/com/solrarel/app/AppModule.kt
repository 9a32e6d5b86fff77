/*
 * Gives the whole app one SmsStatusModel, so every class that injects it shares the same instance
 * and sees the same status.
 */
package com.solrarel.app

import com.solrarel.app.viewModel.SmsStatusModel
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    fun provideSendStatusModel() = SmsStatusModel()
}
