/*
 * Runs a generic action through JobScheduler instead of directly. startRunning copies the id and
 * the parcelable action out of the start Intent into a PersistableBundle, storing the action as
 * class name plus JSON, then schedules a job aimed at ServiceGenericActionJobs, which rebuilds it.
 * The JobInfoConfigurator sets the job's conditions and is @Transient, so it is left out of
 * serialisation.
 */
package com.fenvolia.taskerm.genericaction

import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.os.PersistableBundle
import com.fenvolia.taskerm.util.toJson
import java.util.UUID

abstract class GenericActionJob(
    id: String = UUID.randomUUID().toString(),
    @Transient val type: JobInfoConfigurator) : GenericAction<Service>(id) {
    override fun getRunnerClass(): Class<*> {
        return ServiceGenericActionJobs::class.java
    }

    override fun startRunning(context: Context, startIntent: Intent) {
        // The job id is the hash of the action id, so scheduling the same action again replaces
        // its pending job.
        val jobId = `getId$app_marketNoTrialRelease`().hashCode()
        val componentName = ComponentName(context, ServiceGenericActionJobs::class.java)
        val builder = JobInfo.Builder(jobId, componentName)
        val extras = PersistableBundle()
        extras.putString("EXTRA_ID", startIntent.getStringExtra("EXTRA_ID"))
        val action = startIntent.getParcelableExtra<Parcelable>("EXTRA_GENERIC_ACTION")
        extras.putString("EXTRA_GENERIC_ACTION_CLASS", action!!::class.java.name)
        extras.putString("EXTRA_GENERIC_ACTION", action.toJson())
        builder.setExtras(extras)
        type.configure(builder)
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        jobScheduler.schedule(builder.build())
    }
}
