/*
 * Writes request bodies in up to two passes once a connection is made. For methods other than GET,
 * onConnected first runs the subclass's writeBody without a stream to measure the body. It uses
 * that result to fix the streaming length and the progress duration, reports zero progress, then
 * calls writeBody again to send. Subclasses supply writeBody and getBodyLength, and
 * openOutputStream gives them the stream for the real pass.
 */
package com.fenvolia.taskerm.net;

import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.TimedProgressReporter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public abstract class BaseHttpRequest<TArgs extends HttpRequest<TResult, TResultError>, TResult, TResultError extends ErrorInfo>
      extends HttpRequest2<TArgs, TResult, TResultError> {

   public BaseHttpRequest(TArgs args) {
      super(args);
   }

   // Returns no stream when only measuring the body; a connection sends a body only with output on
   protected final OutputStream openOutputStream(HttpURLConnection connection, boolean dryRun) {
      try {
         if (!dryRun) connection.setDoOutput(true);
         return !dryRun ? connection.getOutputStream() : null;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   protected abstract long writeBody(HttpURLConnection connection, boolean dryRun) throws IOException;

   @Override
   public void onConnected(HttpURLConnection connection) {
      try {
         if ("GET".equals(getArgs().getMethod())) {
            return;
         }

         // Only whether getBodyLength is null matters here: the length used comes from the
         // measuring pass, and a null skips that pass.
         if (this.getBodyLength() != null) {
            // a first pass without a stream only measures the body
            long length = this.writeBody(connection, true);
            // Fixed-length mode has to be set before the output stream opens, and the measuring
            // pass never opens it; a zero length leaves default streaming.
            if (length != 0L) {
               connection.setFixedLengthStreamingMode(length);
               TimedProgressReporter listener = getArgs().getListener();
               if (listener != null) {
                  listener.setDuration(length);
               }
            }
         }

         TimedProgressReporter listener = getArgs().getListener();
         if (listener != null) {
            listener.onProgress(0L);
         }

         this.writeBody(connection, false);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public abstract Long getBodyLength();

   // Rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
