/*
 * Lets the user pick a file in a file-selection activity and returns its path as a Result. The
 * match filter and the removePrefix flag are the only state and travel through a Parcel in that
 * field order. selectFile wraps the whole exchange as a Single that yields the path string or
 * fails with the error message.
 */
package com.fenvolia.taskerm.genericaction

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable
import com.fenvolia.taskerm.rx.singleFromCallable
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.MessageError
import com.fenvolia.taskerm.util.PayloadSuccess
import io.reactivex.Single
import net.ixletro.android.taskerm.FileSelect
import net.ixletro.android.taskerm.AppUtil

class GenericActionActivitySelectFile(val match: String? = null, val removePrefix: Boolean = false) :
    GenericActionActivityForResult("GenericActionActivitySelectFile") {
    companion object {
        /**
         * The callable blocks on the action's own Single, so it waits until the user finishes
         * selecting; a MessageError is rethrown as RuntimeException and any other Result is cast
         * to PayloadSuccess<String>.
         */
        fun selectFile(context: Context, match: String? = null, removePrefix: Boolean = false) = singleFromCallable {
            val result = GenericActionActivitySelectFile(match, removePrefix).run(context).blockingGet()
            when (result) {
                is MessageError -> throw RuntimeException(result.message)
                else -> (result as PayloadSuccess<String>).payload
            }
        }

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<GenericActionActivitySelectFile> = SelectFileParcelCreator()
    }

    override fun getIntentToStartForResult(context: Activity): Single<Intent> {
        // Browsing starts at the external storage root, or with a null start path when that
        // directory is null, in file-only mode with match forwarded as the filter.
        return Single.just(
            FileSelect.getSelectIntent(
                null,
                Environment.getExternalStorageDirectory()?.toString(),
                FileSelect.SelectionMode.File,
                match,
                true,
                true
            )
        )
    }

    /**
     * A missing "path" extra counts as no selection; with removePrefix the SD prefix is taken off
     * through AppUtil.stripStoragePath.
     */
    override fun getResult(context: Context, intent: Intent): Single<Result> {
        val path = intent.extras?.getString("path")
        return Single.just(
            when (path) {
                null -> MessageError("No file selected")
                else -> PayloadSuccess(
                    when {
                        removePrefix -> AppUtil.stripStoragePath(path)
                        else -> path
                    }
                )
            }
        )
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order must match createFromParcel: match first, then removePrefix as 1 or 0; a null
        // match is written and read back as null.
        parcel.writeString(match)
        parcel.writeInt(if (removePrefix) 1 else 0)
    }

    class SelectFileParcelCreator : Parcelable.Creator<GenericActionActivitySelectFile> {
        /**
         * Any non-zero int restores removePrefix as true.
         */
        override fun createFromParcel(parcel: Parcel) =
            GenericActionActivitySelectFile(parcel.readString(), parcel.readInt() != 0)

        override fun newArray(size: Int) = arrayOfNulls<GenericActionActivitySelectFile>(size)
    }
}
