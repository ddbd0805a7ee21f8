package com.fenvolia.taskerm.google.drive

/**
 * Serves as a factory function, so callers can pass it where a () -> GoogleDriveFileRequest is
 * expected. The request it makes is for the Drive root folder, the one id that needs no lookup.
 */
internal object InstanceFactory: () -> GoogleDriveFileRequest {
    override fun invoke() = create()
    fun create() = GoogleDriveFileRequest("root")
}
