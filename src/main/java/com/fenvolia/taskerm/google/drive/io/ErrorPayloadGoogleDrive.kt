/*
 * Carries a Drive error body as both an ErrorResponse and an ErrorInfo. The string constructor
 * wraps a local message into a body with code 0 and a single list entry whose domain is that
 * message.
 */
package com.fenvolia.taskerm.google.drive.io

import com.fenvolia.taskerm.retrofit.ErrorResponse
import com.fenvolia.taskerm.util.ErrorInfo

data class ErrorPayloadGoogleDrive(val errorTasker: ErrorResponse.ErrorBody): ErrorResponse(errorTasker), ErrorInfo {
    constructor(error: String) : this(
        ErrorResponse.ErrorBody(
            arrayOf(
                // domain, reason, message, locationType, location
                ErrorResponse.ErrorFromList(error, "local", "local error", null, null)
            ),
            0,
            error
        )
    )
}
