/*
 * On disposal, cancels the job and then calls ConnectionState.disconnect right away, without
 * waiting for the job to finish.
 */
package com.belrovio

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.Job

class JobCancelDisposable(private val job: Job) : DisposableEffectResult {
    override fun dispose() {
        job.cancel()
        ConnectionState.disconnect()
    }
}
