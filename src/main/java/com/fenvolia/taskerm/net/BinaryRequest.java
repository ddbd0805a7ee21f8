/*
 * Sends an upload's content as a raw octet-stream body, copying it from the content's stream and
 * reporting progress to the request's listener.
 */
package com.fenvolia.taskerm.net;

import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.TimedProgressReporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class BinaryRequest<TArgs extends ContentRequest<TResult, TResultError>, TResult, TResultError extends ErrorInfo>
      extends BaseHttpRequest<TArgs, TResult, TResultError> implements BodyWriter {
   public long copyBody(OutputStream target, InputStream stream, Long length, TimedProgressReporter reporter, boolean dryRun) throws IOException {
      return BodyWriter.DefaultBodyWriter.copyBody(this, target, stream, length, reporter, dryRun);
   }

   @Override
   protected long writeBody(HttpURLConnection connection, boolean dryRun) throws IOException {
      OutputStream stream = null;
      try {
         // Set on both passes, before any stream is opened, so it is in place before the
         // connection sends headers.
         connection.setRequestProperty(NetUtil.getContentTypeHeader(), "application/octet-stream");
         stream = this.openOutputStream(connection, dryRun);
         return this.copyBody(stream, getArgs().getContent().getStream(), getArgs().getContent().getStreamLength(),
               getArgs().getListener(), dryRun);
      } finally {
         if (stream != null) {
            stream.close();
         }
         // The content stream is opened once and cached, and the measuring pass already reaches it
         // through getStream, so it is closed only after the real copy; closing it earlier would
         // give the second pass a closed stream.
         if (!dryRun) {
            getArgs().getContent().getStream().close();
         }
      }
   }

   @Override
   public Long getBodyLength() {
      return getArgs().getContent().getStreamLength();
   }

   public BinaryRequest(TArgs args) {
      super(args);
   }
}
