/*
 * Sends the request's body string, with a JSON content type unless the connection already has one.
 */
package com.fenvolia.taskerm.net;

import com.fenvolia.taskerm.util.ErrorInfo;

import java.io.IOException;
import java.net.HttpURLConnection;

public class JsonRequest<TArgs extends BodyRequest<TResult, TResultError>, TResult, TResultError extends ErrorInfo>
      extends BaseHttpRequest<TArgs, TResult, TResultError> {
   @Override
   protected long writeBody(HttpURLConnection connection, boolean dryRun) throws IOException {
      CharSequence contentType = connection.getRequestProperty(NetUtil.getContentTypeHeader());
      // Only a missing or empty content type is filled in; one already on the connection is kept.
      if (contentType == null || contentType.length() == 0) {
         connection.setRequestProperty(NetUtil.getContentTypeHeader(), "application/json");
      }

      String body = getArgs().getBodyString();
      // With no body string, nothing is opened or written and the pass counts 0 bytes.
      if (body != null) {
         return NetUtil.writeBody(this.openOutputStream(connection, dryRun), body);
      }

      return 0L;
   }

   @Override
   public Long getBodyLength() {
      return (long) getArgs().getBodyString().length();
   }

   public JsonRequest(TArgs args) {
      super(args);
   }
}
