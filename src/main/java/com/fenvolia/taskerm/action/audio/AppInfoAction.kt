/*
 * Resolves the apps described by an AppFilter into app info output for the action. An empty filter
 * looks up the foreground app. Otherwise each entry of appPackages picks a finder through the
 * AppParams checks (isLast with isLastPlural, isMost, or a plain package), and each finder returns
 * one collection. The collections are expanded into installed apps. The first app, all apps unless
 * hasJustOneAppOriginal is set, and any filters the collections carry are then packed into one
 * ActionInput.
 */
package com.fenvolia.taskerm.action.audio

import android.os.Bundle
import com.fenvolia.taskerm.action.ActionBase
import com.fenvolia.taskerm.helper.settingactions.ActionRunner
import com.fenvolia.taskerm.inputoutput.value.ActionInput
import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.Results
import net.ixletro.android.taskerm.Action
import net.ixletro.android.taskerm.ExecuteService

class AppInfoAction(service: ExecuteService, action: Action, taskVars: Bundle, actionBase: ActionBase<AppFilter,*,*>) : ActionRunner<AppFilter>(service, action, taskVars, actionBase) {
    fun runsOnMainThread() = false
    override fun execute(input: AppFilter): Result {
        val ignoreAppsThatCantBeLaunched = input.ignoreAppsThatCantBeLaunched ?: false
        val ignorePackages = input.appPackagesIgnore?.toTypedArray()
        // An exception from any finder, such as a malformed parameter, ends the action with its
        // message as an error result instead of propagating.
        val appCollections = try {
            if (input.isEmpty())
                listOf(ForegroundAppFinder(service).find("", ignorePackages, true, ignoreAppsThatCantBeLaunched))
            else
                input.appPackages.map {
                    // The finder is chosen per entry, so one input can mix kinds and yields one
                    // collection per entry, in input order.
                    val finder = when {
                        AppParams.isLast(it) -> {
                            if (AppParams.isLastPlural(it))
                                RecentEventsAppFinder(service)
                            else
                                UsageEventsAppFinder(service)
                        }
                        AppParams.isMost(it) -> MostUsedAppsAction(service)
                        else -> PackageAppFinder(service)
                    }
                    finder.find(it, ignorePackages, true, ignoreAppsThatCantBeLaunched)
                }
        }catch (e: Exception) {
            return Results.errorMessage(e.message)
        }

        val shouldGetFullInfo = input.shouldGetFullInfo
        // getInstalledApps may throw too; its message is returned as an error in the same way.
        val installedApps = try {
            appCollections.map { it.getInstalledApps(service, shouldGetFullInfo) }.flatten()
        } catch (e: Exception) {
            return Results.errorMessage(e.message)
        }
        // Checked before building output, so finding nothing is reported as an error rather than a
        // success with no values.
        if (installedApps.isEmpty()) return Results.errorMessage("No apps found for input")

        val actionInput = ActionInput().apply {
            if(installedApps.isNotEmpty()) {
                addAppInfo(service, installedApps.first())
            }
            if (!input.hasJustOneAppOriginal) {
                addAppsInfo(service, *installedApps.toTypedArray())
            }
            // Collections whose getAppFilter returns null add nothing; the rest are merged in
            // collection order.
            appCollections.mapNotNull { it.getAppFilter() }.forEach {
                addAll(it)
            }
        }

        return GenericResult(true, actionInput, null)
    }
}
