/*
 * Builds a new MediaKeyController bound to the given MonitorService on each invoke, so callers
 * never share an instance.
 */
package com.fenvolia.taskerm.helper

import com.fenvolia.taskerm.media.MediaKeyController
import net.ixletro.android.taskerm.MonitorService

internal class MediaProviderFactory(private val service: MonitorService) : () -> MediaKeyController {
    override fun invoke(): MediaKeyController = MediaKeyController(service)
}
