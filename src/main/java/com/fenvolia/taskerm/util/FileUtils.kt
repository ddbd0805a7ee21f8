@file:JvmName("FileUtils")

package com.fenvolia.taskerm.util

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.Base64
import android.util.Base64OutputStream
import android.util.Log
import com.fenvolia.taskerm.bitmap.AppIcons
import com.fenvolia.taskerm.bitmap.BitmapUtils
import com.fenvolia.taskerm.net.NetUtil
import net.ixletro.android.taskerm.AppUtil
import net.ixletro.android.taskerm.FileUtil
import net.ixletro.android.taskerm.Logger
import net.ixletro.android.taskerm.R
import java.io.BufferedInputStream
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.InputStream
import java.io.OutputStream

/**
 * Returns the Uri for the path specified, adding permission flags to the intent specified and granting permissions to all the packages specified
 *
 * @param path The path to get a uri for
 * @param context The context that is executing this code
 * @param grantPackages The packages to grant permissions to
 * @param intent The intent to add the permission flags to
 * @param writable A flag for the permissions granted
 * @return A Uri for the path specified, or null if the file doesn't exist
 */
fun getUriForPath(path: String, context: Context, grantPackages: Array<String>? = null, intent: Intent? = null, writable: Boolean = true): Uri? {
    val file = File(path.replace("file://", ""))
    if (!file.exists()) return null
    return file.getUriForFile(context, grantPackages, intent, writable)
}

/**
 * Returns the Uri for this file, adding permission flags to the intent specified and granting permissions to all the packages specified
 *
 * @param context The context that is executing this code
 * @param grantPackages The packages to grant permissions to
 * @param intent The intent to add the permission flags to
 * @param writable A flag for the permissions granted
 * @return A Uri for this file
 */
@JvmOverloads
fun File.getUriForFile(context: Context, grantPackages: Array<String>? = null, intent: Intent? = null, writable: Boolean = true): Uri {
    // When plain file Uris are allowed no permission flags are added, since no provider grant is
    // involved.
    val uri = if (ContextPermissions.shouldUseFileUris(context)) {
        Uri.fromFile(this)
    } else {
        val uri = FileProvider.getUriForFile(context, "${context.getPackageName()}.fileprovider", this)
        // The persistable flag lets a receiver keep access after restart; write access is added
        // only when writable is set.
        val grantFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or if (writable) Intent.FLAG_GRANT_WRITE_URI_PERMISSION else 0
        // The same flags go on the intent so whichever app handles it gets access, while
        // grantPackages get explicit grants up front.
        intent?.addFlags(grantFlags)
        grantPackages?.forEach {
            context.grantUriPermission(it, uri, grantFlags)
        }
        uri
    }
    return uri
}

/**
 * Opens a file in a viewer activity
 *
 * @param file The file to view
 * @param context The context that will execute this
 * @param mimetype The mime type to view
 */
@JvmOverloads
fun viewFile(file: File, context: Context, mimetype: String = "text/plain") {

    fun newViewFileIntent(): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        val uri = file.getUriForFile(context, null, intent)
        intent.setDataAndType(uri, mimetype)
        return intent
    }

    val success = AppUtil.startActivitySafely(context, newViewFileIntent())
    if (!success) {
        AppUtil.showShortMessage(context, "no viewer activity found")
    }
}

/**
 * Set exe, read and write permissions for others
 */
fun File.setFullPermissions() {
    setExecutable(true, false)
    setReadable(true, false)
    setWritable(true, false)
}

/**
 * Shares the file specified with any app registered for the type of file specified
 *
 * @param context The context that will execute this
 */
@JvmOverloads
fun File.shareFile(context: Context, showChooser: Boolean = true, chooserTitle: String = "", mimeType: String? = null, onError: ((String) -> Unit)? = null) =
        AppUtil.startActivitySafely(context, createShareIntent(context, mimeType, onError = onError, showChooser = showChooser, chooserTitle = chooserTitle))

/**
 * Creates a share intent for the file. Optionally, it can be shown in a chooser.
 *
 * @param context The context that will execute this
 * @param showChooser Flag to show chooser or not. Default is false
 * @param chooserTitle The title to show. If null, "Select App" is shown
 */
fun File.createShareIntent(context: Context, mimeType: String? = null, action: String = Intent.ACTION_SEND, onError: ((String) -> Unit)? = null, showChooser: Boolean = false, chooserTitle: String? = null): Intent {
    val shareIntent = Intent(action)
    val mimeTypeToUse: String?
    val mime = mimeType

    // An empty or null mimeType falls back to detection from the file itself.
    if (TextUtils.isEmpty(mime)) {
        mimeTypeToUse = AppUtil.getMimeType(this)
    } else {
        mimeTypeToUse = mime
    }

    // Without a MIME type no stream or data is attached, so the returned intent carries no file;
    // onError is the only signal.
    if (!TextUtils.isEmpty(mimeTypeToUse)) {
        val uri = this.getUriForFile(context, null, shareIntent)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.setDataAndType(uri, mimeTypeToUse)
    } else {
        onError?.invoke("couldn't determine MIME type of $this")
    }

    return if (showChooser)
        Intent.createChooser(shareIntent, chooserTitle ?: "Select App")
    else
        shareIntent
}

/**
 * Is this file writable via SAF.
 *
 * @return Whether this file is writable via SAF.
 */
fun File.isWritableViaSaf(context: Context, forWrite: Boolean) = FileUtil.needsSaf(context, this, forWrite)

/**
 * Create directory and all of its ancestors if they're missing
 * @return True if directory exists
 */
fun File.ensureDirectory() = ensureDirectoryOrParent()

/**
 * Creates the directory for this file (the file itself if it is a directory, else its parent) and all of its ancestors if they're missing.
 * @return True if the directory exists
 */
fun File.ensureDirectoryOrParent(): Boolean {
    // A path that does not exist yet is not a directory, so its parent is created instead;
    // "/a/b/new" ensures "/a/b".
    val dir = if (isDirectory) this else parentFile
    // mkdirs may return false if another process created the directory meanwhile, so false does
    // not always mean it is missing.
    return if (!dir.exists()) dir.mkdirs() else true
}

/**
 * Returns a file based on input:
 * - if file exists
 *   - returns file if it is a file or no child is given
 *   - returns child if file is a directory and child is given
 * - if file doesn't exist
 *   - file itself if its name contains a '.' character
 *   - child if child is given
 *   - file itself otherwise
 */
fun File.resolveChild(childPath: String?) =
        when {
            exists() -> {
                if (isFile || childPath == null)
                    this
                else
                    File(this, childPath)
            }
            // A missing path whose name has a dot is treated as a file, so a child is never
            // appended to it.
            name.contains(".") -> this
            childPath != null -> File(this, childPath)
            else -> this
        }

fun File.writeText(text: String) {
    BufferedWriter(FileWriter(this)).use { it.write(text) }
}

fun File.readText(): String? =
        if (exists())
            BufferedInputStream(FileInputStream(this)).use { readStreamAsText(it) }
        else
            null

fun readStreamAsText(inputStream: InputStream?): String? =
    inputStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }

fun File.readFileAsBase64(): String {
    val base64OutputStream = ByteArrayOutputStream()
    FileInputStream(this).use { fis ->
        Base64OutputStream(base64OutputStream, Base64.NO_WRAP).use {
            fis.copyTo(it)
        }
    }
    base64OutputStream.flush()
    // Base64 output is plain ASCII, so the default charset decodes it unchanged.
    return base64OutputStream.toString()
}

/**
 * Gets a cache file.
 *
 * @param context The context to get the cache dir
 * @param fileName The file name to get
 * @param fileDir The directory in the cache dir to put the cache file
 * @return The cache file
 */
@JvmOverloads
fun Context.getCacheFile(fileName: String, fileDir: String? = null): File {
    return if (fileDir != null) {
        // fileDir may contain subfolders, for example "thumbs/small", which are joined under the
        // cache dir.
        File("$cacheDir/" + fileDir, fileName)
    } else {
        File(cacheDir, fileName)
    }
}

/**
 * Deletes a cache file.
 *
 * @param context The context to get the cache dir
 * @param fileName The file name to delete
 * @param fileDir The directory in the cache dir where the cache file is
 * @return True if the file existed and was deleted
 */
@JvmOverloads
fun deleteCacheFile(context: Context, fileName: String, fileDir: String? = null): Boolean {
    val cacheFile = context.getCacheFile(fileName, fileDir)
    // A missing file reports false rather than counting as deleted.
    if (!cacheFile.exists()) return false
    return cacheFile.delete()
}

fun getSdCardFile(path: String?): File? {
    if (path == null || path.isEmpty()) return null
    val base = AppUtil.getExternalStorageDir() ?: return null
    // Absolute paths ignore the SD root; relative ones are resolved against it.
    val file = if (path.startsWith(File.separator)) {
        File(path)
    } else {
        File(base, path)
    }
    return file
}

fun String.removeFilePrefix() = if (startsWith("file://")) removePrefix("file://") else this

/**
 * Only absolute paths get the prefix, so relative paths and other Uris are left alone.
 */
fun String.addFilePrefix() = if (startsWith("/")) "file://$this" else this

fun String?.isFileUri() = this?.addFilePrefix()?.startsWith("file://") ?: false

/**
 * Any string starting with "http", including "https", counts as a web URL.
 */
fun String.isHttpUrl() = startsWith("http")

fun String.isAndroidResourceUri() = startsWith("android.resource")

fun String.isContentUri() = startsWith("content://")

/**
 * Missing files throw here so callers never get a stream for a nonexistent path.
 */
private fun File.openFileStream() =
        if (exists())
            inputStream()
        else
            throw RuntimeException("Path not supported: $this")

@Throws(ActionException::class)
fun String.openInputStream(context: Context): InputStream =
        when {
            isHttpUrl() -> NetUtil.openStream(this@openInputStream)
            // A plain absolute path such as "/sdcard/x" counts as a file Uri because isFileUri
            // adds the prefix before checking.
            isFileUri() -> File(this@openInputStream.removeFilePrefix()).openFileStream()
            isAndroidResourceUri() -> {
                val bytes = AppIcons.loader
                        .loadAppIcon(context.packageManager, this, null, null)
                        ?.let { bitmap ->
                            BitmapUtils.toBytes(bitmap)
                        }
                bytes?.toInputStream()
                        ?: throw RuntimeException("Could not get android resource image $this")
            }
            // A provider that returns no stream is turned into an exception so this function never
            // returns null.
            isContentUri() -> context.contentResolver
                    .openInputStream(Uri.parse(this))
                    ?: throw RuntimeException("Could not get content resource $this")
            else -> resolveSdPathOrThrow(true)!!.openFileStream()
        }

fun String.openOutputStream(context: Context, mimeType: String?, fromPathDirectory: String?, fileName: String?): OutputStream {
    var fileToUse = resolveSdPathOrThrow(true)!!
    // When the destination is an existing directory, the output keeps the source's file name
    // inside it; copying "/a/b.txt" to "/c" writes "/c/b.txt".
    if (fileToUse.isDirectory) {
        if (fromPathDirectory == null) {
            throw RuntimeException("Output file is a directory. Must provide fromPathDirectory")
        }
        fileToUse = File(fileToUse, File(fromPathDirectory).name)
    }
    return fileToUse.getNewOutputStream(context, mimeType, fileName)
}

fun File.getNewOutputStream(context: Context, mimeType: String?, fileName: String?): OutputStream =
        if (this.isWritableViaSaf(context, true)) {
            val documentFile = FileUtil.getDocumentFile(context, this@getNewOutputStream, false, mimeType, fileName)
            FileUtil.openOutputStream(context.contentResolver, documentFile)
        } else {
            FileOutputStream(this)
        }

fun String.getMimeTypeItShouldBe() = File(this.removeFilePrefix()).getMimeType()

fun File.getMimeType() = AppUtil.getMimeType(this)

fun ArrayList<String>.processPaths(context: Context, resolveToPaths: Boolean = true, toProviderUris: Boolean = false, withFilePrefix: Boolean = false): List<String> {
    return if (resolveToPaths) {
        this.map {
            // An entry that cannot be turned into a path is kept as given.
            it.getPathFromUriString(context) ?: it
        }.map { path ->
            if (withFilePrefix) path.addFilePrefix() else path
        }.map { path ->
            if (toProviderUris) getUriForPath(path, context)?.toString() ?: path else path
        }.map { path ->
            AppUtil.stripStoragePath(path)
        }
    } else this
}

/**
 * @return Whether the Uri authority is ExternalStorageProvider.
 */
fun Uri.isExternalStorageDocument(): Boolean {
    return "com.android.externalstorage.documents" == authority
}

/**
 * @return Whether the Uri authority is DownloadsProvider.
 */
fun Uri.isDownloadsDocument(): Boolean {
    return "com.android.providers.downloads.documents" == authority
}

/**
 * @return Whether the Uri authority is MediaProvider.
 */
fun Uri.isMediaDocument(): Boolean {
    return "com.android.providers.media.documents" == authority
}

fun String.getPathFromUriString(context: Context): String? {
    val uri = Uri.parse(this)
    return uri.getPathFromUri(context)
}

/**
 * Get a file path from a Uri. This will get the the path for Storage Access
 * Framework Documents, as well as the _data field for the MediaStore and
 * other file-based ContentProviders.
 *
 * @param context The context.
 */
@SuppressLint("NewApi")
fun Uri.getPathFromUri(context: Context): String? {
    val uri = this
    // Document Uris exist only from API 19, so older versions skip straight to the scheme checks.
    val needToCheckUri = Build.VERSION.SDK_INT >= 19
    var selection: String? = null
    var selectionArgs: Array<String>? = null
    // Uri is different in versions after KITKAT (Android 4.4), we need to
    // deal with different Uris.
    if (needToCheckUri && DocumentsContract.isDocumentUri(context, uri)) {
        if (uri.isExternalStorageDocument()) {
            val docId = DocumentsContract.getDocumentId(uri)
            val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val type = split[0]

            // Only the "primary" volume maps to a path; a docId such as "primary:Music/a.mp3"
            // gives "<external storage>/Music/a.mp3". Other volumes yield null.
            if ("primary".equals(type, ignoreCase = true)) {
                return Environment.getExternalStorageDirectory().toString() + "/" + split.getOrElse(1) { "" }
            }
        } else if (uri.isDownloadsDocument()) {
            val id = DocumentsContract.getDocumentId(uri)
            val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), id.toLongOrNull()
                    ?: return null)
            return context.getDataColumn(contentUri, selection, selectionArgs)
        } else if (uri.isMediaDocument()) {
            val docId = DocumentsContract.getDocumentId(uri)
            val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val type = split[0]
            // An unknown media type leaves contentUri null, which makes getDataColumn fail on
            // uri!! and return null after logging.
            var contentUri: Uri? = null
            if ("image" == type) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else if ("video" == type) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else if ("audio" == type) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }
            selection = "_id=?"
            // The media docId has the form "type:id", for example "image:42", so the second part
            // is the row id matched by "_id=?".
            selectionArgs = arrayOf(split[1])
            return context.getDataColumn(contentUri, selection, selectionArgs)
        }
    } else if ("content".equals(uri.scheme, ignoreCase = true)) {
        return context.getDataColumn(uri, selection, selectionArgs)
    } else if ("file".equals(uri.scheme, ignoreCase = true)) {
        return uri.path
    }

    return null
}

/**
 * Get the value of the data column for this Uri. This is useful for
 * MediaStore Uris, and other file-based ContentProviders.
 *
 * @param uri The Uri to query.
 * @param selection (Optional) Filter used in the query.
 * @param selectionArgs (Optional) Selection arguments used in the query.
 * @return The value of the _data column, which is typically a file path.
 */
fun Context.getDataColumn(uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
    var cursor: Cursor? = null
    val column = "_data"
    val projection = arrayOf(column)
    try {
        // A null uri throws here, and the catch below turns it, like any query failure, into a
        // logged error and a null result.
        cursor = this.contentResolver.query(uri!!, projection, selection, selectionArgs,
                null)
        // Only the first row is read; an empty or null cursor gives null.
        if (cursor != null && cursor.moveToFirst()) {
            val column_index = cursor.getColumnIndexOrThrow(column)
            return cursor.getString(column_index)
        }
    } catch (e: Exception) {
        Log.e("FILE", e.toString())
    } finally {
        if (cursor != null)
            cursor.close()
    }
    return null
}

/**
 * Copies one file to another
 *
 * @param from The source file
 * @param to The destination file
 */
@Throws(ActionException::class)
fun copyFile(context: Context, from: String, to: String) {
    // Copying a path onto itself is logged and skipped, because opening the output first would
    // truncate the source.
    if (from == to) {
        Logger.log("E", "Copy file: source same as dest: $to")
        return
    }

    val mimeType = from.getMimeTypeItShouldBe()

    // Both streams are closed when the copy ends, so the output is flushed when this returns.
    from.openInputStream(context).use { input ->
        to.openOutputStream(context, mimeType, from, "copyFile").use { input.copyTo(it) }
    }
}

@Throws(ActionException::class)
fun copyFile(context: Context, from: File, to: File) {
    // File equality compares paths only, so two different paths to the same file are not caught.
    if (from == to) {
        Logger.log("E", "Copy file: source same as dest: $to")
        return
    }

    from.openFileStream().use { input ->
        to.getNewOutputStream(context, from.getMimeType(), "copyFile").use { input.copyTo(it) }
    }
}

@Throws(ActionException::class)
fun String.resolveSdPathOrThrow(throwOnError: Boolean): File? {
    class ResourceErrorThrower(private val throwOnError: Boolean) {
        operator fun invoke(e: Int) {
            // With throwOnError false the error is ignored and resolution continues.
            if (throwOnError) throw ActionException(e)
        }
    }

    val thrower = ResourceErrorThrower(throwOnError)

    val base = AppUtil.getExternalStorageDir()
    if (base == null) {
        thrower(R.string.fi_no_sd)
    }

    if (isEmpty()) {
        thrower(R.string.fi_need_path)
    }

    val file = if (startsWith(File.separator)) {
        File(this)
    } else {
        File(base, this)
    }
    return file
}
