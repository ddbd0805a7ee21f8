/*
 * Shared helper that either streams content into a request body or, when measuring, returns the
 * declared length.
 */
package com.fenvolia.taskerm.net;

import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TimedProgressReporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface BodyWriter {

   public static final class DefaultBodyWriter {
      // Copies the content when writing for real; when measuring, reports the known length instead
      public static long copyBody(BodyWriter writer, OutputStream target, InputStream stream, Long length, TimedProgressReporter reporter, boolean dryRun) throws IOException {
         // A missing length counts as zero, so measuring content of unknown length yields 0 and no
         // fixed length is set.
         long knownLength = length != null ? length.longValue() : 0L;
         if (target != null && !dryRun) {
            return TaskerExtensions.copyStream(stream, target, reporter);
         }

         return knownLength;
      }
   }
}
