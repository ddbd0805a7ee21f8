/*
 * Picks a ContentReader by exact class equality, so a subclass such as a File subtype falls to
 * ObjectReader.
 */
package com.fenvolia.taskerm.util

import android.graphics.Bitmap
import java.io.File

@Suppress("UNCHECKED_CAST")
fun <T> createConverter(clzz: Class<T>, content: T?): ContentReader<T> {
	return when {
		clzz == Bitmap::class.java -> BitmapReader() as ContentReader<T>
		// Only the File reader uses content, and the cast throws when content is null.
		clzz == File::class.java -> FileStreamReader(content as File) as ContentReader<T>
		clzz == String::class.java -> TextReader() as ContentReader<T>
		clzz == ByteArray::class.java -> ByteArrayReader() as ContentReader<T>
		else -> ObjectReader(clzz)
	}
}
