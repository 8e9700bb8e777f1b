/*
 * Schedules a periodic InAppBillingRefreshWorker job when the app starts. Because dependencies
 * lists WorkManagerInitializer, App Startup initializes WorkManager before create runs. The job
 * needs a network connection to run.
 */
package com.fenvaro.iab

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManagerInitializer
import androidx.work.impl.WorkManagerImpl

import com.fenvaro.iab.worker.InAppBillingRefreshWorker

import java.util.concurrent.TimeUnit

import androidx.startup.Initializer

class IABInitializer : Initializer<Boolean> {
    override fun create(context: android.content.Context): Boolean {
        val req = PeriodicWorkRequest.Builder(
            InAppBillingRefreshWorker::class.java,
            30L,
            TimeUnit.MINUTES
        ).setConstraints(
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        ).build()
        // The KEEP policy leaves a job already queued under this unique name untouched. Later app
        // starts therefore do not restart its 30-minute period.
        WorkManagerImpl.getInstance(context)
            .enqueueUniquePeriodicWork("InAppBillingRefreshWorker", ExistingPeriodicWorkPolicy.KEEP, req)
        return true
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(WorkManagerInitializer::class.java)
    }
}
