package com.fenvolia.taskerm.google.drive

/**
 * Serves as a factory function, so callers can pass it where a () -> GoogleDriveFileRequest is
 * expected.
 */
internal object InstanceFactory: () -> GoogleDriveFileRequest {
    override fun invoke() = create()
    fun create() = GoogleDriveFileRequest()
}
