/*
 * Restores a generic action from the class name and JSON stored in the job extras, rebuilds a
 * start Intent and runs it with ActionRunner off the calling thread.
 */
package com.fenvolia.taskerm.genericaction

import android.app.Service
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.os.Parcelable
import com.fenvolia.taskerm.gson.GsonHolder
import com.fenvolia.taskerm.rx.runInBackground
import net.ixletro.android.taskerm.Logger

class ServiceGenericActionJobs: JobService() {
    override fun onStartJob(parameters: JobParameters): Boolean {
        // Returning false reports no pending work, so the job ends at once without being
        // rescheduled.
        val extras = parameters.extras ?: return false
        val runnerClassString = extras.getString("EXTRA_GENERIC_ACTION_CLASS") ?: return false
        val startIntent = Intent()
        startIntent.putExtra("EXTRA_ID", extras.getString("EXTRA_ID"))
        val json = extras.getString("EXTRA_GENERIC_ACTION")
        try {
            val any = GsonHolder.getGsonPretty().fromJson(json, Class.forName(runnerClassString))
            startIntent.putExtra("EXTRA_GENERIC_ACTION", any as Parcelable)
        } catch (e: Exception) {
            Logger.error("GenericAction", "Couldn't run job" , e)
            return false
        }
        // Returning true keeps the job alive until jobFinished is called after the runner returns;
        // passing false there and in onStopJob asks for no retry.
        runInBackground {
            ActionRunner<Service, GenericAction<Service>>(this, startIntent).run()
            jobFinished(parameters, false)
        }
        return true
    }

    override fun onStopJob(parameters: JobParameters): Boolean {
        return false
    }
}
