/*
 * Periodic or one-off WorkManager job that asks the billing repository to refresh purchase state.
 */
package com.fenvaro.iab.worker

import android.app.Application
import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fenvaro.iab.repository.BillingRepository

class InAppBillingRefreshWorker(val context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {
    override fun doWork(): Result {
        // If the context is not an Application, the refresh is skipped.
        val applicationContext = context.applicationContext as? Application
        applicationContext?.let {
            BillingRepository.getInstance(it).refresh()
        }
        // Success is reported whether or not a refresh ran, so WorkManager never retries this job.
        return Result.success()
    }
}
