/*
 * Each invoke returns the monitor scheduler taken from the given service's schedulers; no
 * scheduler is cached here.
 */
package com.fenvolia.taskerm.helper

import com.fenvolia.taskerm.util.getSchedulers
import io.reactivex.Scheduler
import net.ixletro.android.taskerm.MonitorService

internal class DatabaseProvider(private val service: MonitorService) : () -> Scheduler {
    override fun invoke(): Scheduler = service.getSchedulers().getMonitorScheduler()
}
