/*
 * Declares a WorkManager coroutine worker that receives the Retrofit-backed DagalaWebService
 * through its constructor, alongside the usual context and worker parameters.
 */
package com.brimedor.musawocare

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.brimedor.musawocare.data.DagalaWebService

class RetrofitRetryWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val dagalaWebService: DagalaWebService

) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        TODO("Not yet implemented")
    }

}
