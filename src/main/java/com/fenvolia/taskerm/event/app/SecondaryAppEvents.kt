package com.fenvolia.taskerm.event.app

import com.fenvolia.taskerm.event.EventRegistry
import com.fenvolia.taskerm.inputoutput.value.ActionInput
import com.fenvolia.taskerm.util.ActivitySecondaryApp

fun ActivitySecondaryApp.fireSecondaryAppOpened(actionInput: ActionInput?) {
    // The cast throws if no SecondaryAppOpenedEvent is registered, because a null from firstOrNull
    // fails the cast to a non-null type.
    val secondaryAppsEvent = EventRegistry.getAllEvents().values.firstOrNull {
        it is SecondaryAppOpenedEvent
    } as SecondaryAppOpenedEvent

    secondaryAppsEvent.trigger(
        this,
        null,
        SecondaryAppOpenedConfig(),
        OutputSecondaryAppOpened(intent?.action),
        null,
        actionInput
    )
}
