/*
 * Builds a multipart/form-data body from the request's body string and one upload. With an unnamed
 * upload, the body string goes out as a single text part followed by the raw content. With a named
 * upload, each query parameter of the body becomes a form field, followed by a file part carrying
 * the upload. Every writer returns the bytes it wrote and the sums pass up to writeBody, so the
 * base class's measuring pass gets the body length from the same code that later sends it.
 */
package com.fenvolia.taskerm.net;

import android.net.UrlQuerySanitizer;

import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.TimedProgressReporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

import net.ixletro.android.taskerm.AppUtil;

public final class MultipartRequest<TResult, TResultError extends ErrorInfo>
      extends JsonRequest<ContentPostRequest<TResult, TResultError>, TResult, TResultError> implements BodyWriter {
   /**
    * Validity of the upload content, taken once when the request is built and served as the
    * request state.
    */
   private final Result result;

   // Writes the Content-Type lines of a part; without a type, the uploaded file's MIME type is used if known
   private final long writeFilePartBody(OutputStream stream, String contentType) {
      // The holder lets ContentTypeWriter add its bytes; when no line is written the method
      // returns 0.
      Ref.LongRef total = new Ref.LongRef();
      total.element = 0L;
      ContentTypeWriter writer = new ContentTypeWriter(stream, total);
      if (contentType != null) {
         return writer.writeContentType(contentType);
      }
      // Content that isn't a file upload has no file to take a type from, so no Content-Type line
      // is written.
      if (!(getArgs().getContent() instanceof FileUpload)) {
         return total.element;
      }
      String mimeType = AppUtil.getMimeType(((FileUpload) getArgs().getContent()).getFile());
      if (mimeType == null || mimeType.length() == 0) {
         return total.element;
      }
      return writer.writeContentType(mimeType);
   }

   private final long writeFieldHeader(OutputStream stream, String name, String fileName) {
      // Example: name "doc" and fileName "a.txt" give Content-Disposition: form-data; name="doc";
      // filename="a.txt" and then a CRLF; a null fileName leaves out the filename parameter.
      long written = NetUtil.writeBody(stream, "Content-Disposition: form-data; name=\"" + name + "\"");
      return (fileName != null ? written + NetUtil.writeBody(stream, "; filename=\"" + fileName + "\"") : written)
            + NetUtil.writeCrlf(stream);
   }

   private final long writeFile(OutputStream stream, String name, String fileName, boolean dryRun) throws IOException {
      // Java evaluates the sum left to right, so the pieces reach the stream in this order:
      // boundary, disposition, optional content type, transfer encoding, then a blank line ending
      // the part headers, then the content bytes.
      return NetUtil.writeBoundary(stream) + this.writeFieldHeader(stream, name, fileName)
            + this.writeFilePartBody(stream, null)
            + NetUtil.writeBody(stream, "Content-Transfer-Encoding: binary") + NetUtil.writeCrlf(stream)
            + NetUtil.writeCrlf(stream)
            + this.copyBody(stream, getArgs().getContent().getStream(), getArgs().getContent().getStreamLength(),
                  getArgs().getListener(), dryRun);
   }

   // Each query parameter of the body becomes a text/plain form field; a body without parameters becomes the field "body"
   private final long writeFormFields(OutputStream stream, String body) {
      final Ref.LongRef total = new Ref.LongRef();
      total.element = 0L;
      final Function2<String, String, Unit> writeField = (key, value) -> {
         // From the second field on, a CRLF first ends the previous field's value; the first field
         // always writes bytes, so total is positive after it.
         if (total.element > 0L) {
            total.element += NetUtil.writeCrlf(stream);
         }
         total.element += NetUtil.writeBoundary(stream);
         total.element += this.writeFieldHeader(stream, key, null);
         total.element += this.writeFilePartBody(stream, "text/plain");
         total.element += NetUtil.writeCrlf(stream);
         total.element += NetUtil.writeBody(stream, value);
         return Unit.INSTANCE;
      };
      // The body is parsed as a URL query; for example "a=1&b=2" yields the fields a and b.
      List<UrlQuerySanitizer.ParameterValuePair> parameterList = new UrlQuerySanitizer("http://test.com?" + body)
            .getParameterList();
      if (parameterList.size() > 0) {
         for (UrlQuerySanitizer.ParameterValuePair pair : parameterList) {
            writeField.invoke(pair.mParameter, pair.mValue);
         }
      } else {
         writeField.invoke("body", body);
      }
      // A final CRLF ends the last value before the file part's boundary.
      total.element += NetUtil.writeCrlf(stream);
      return total.element;
   }

   private final long writeFileContent(OutputStream stream, boolean dryRun) throws IOException {
      // Used for unnamed uploads: the content goes out as octet-stream with no disposition line.
      return NetUtil.writeBody(stream, "Content-Type: application/octet-stream") + NetUtil.writeCrlf(stream)
            + NetUtil.writeCrlf(stream)
            + this.copyBody(stream, getArgs().getContent().getStream(), getArgs().getContent().getStreamLength(),
                  getArgs().getListener(), dryRun);
   }

   /**
    * written is an offset added to the result; writeBody passes 0.
    */
   private final long writeAll(OutputStream stream, String body, long written, boolean dryRun) {
      try {
         UploadContent content = getArgs().getContent();
         String name = content.getName();
         long total;
         if (name == null || name.length() == 0) {
            // unnamed content: the body is sent as a single part, followed by the raw content
            long start = written + NetUtil.writeBoundary(stream);
            // The text part's content type comes from the request's own Content-Type header when a
            // header map is present.
            HashMap headers = getArgs().getHeaders();
            total = start
                  + NetUtil.writeTextPart(stream, body, headers != null ? (String) headers.get(NetUtil.getContentTypeHeader()) : null)
                  + NetUtil.writeBoundary(stream) + this.writeFileContent(stream, dryRun)
                  + NetUtil.writeEndBoundary(stream);
         } else {
            long start = written + this.writeFormFields(stream, body);
            String fileName;
            // A file upload is named after its file; other content reuses its own name as the file
            // name.
            if (content instanceof FileUpload) {
               fileName = ((FileUpload) content).getFile().getName();
            } else {
               fileName = name;
            }
            total = start + this.writeFile(stream, name, fileName, dryRun) + NetUtil.writeEndBoundary(stream)
                  + NetUtil.writeCrlf(stream);
         }
         return total;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   @Override
   protected Result getState() {
      return this.result;
   }

   @Override
   public Long getBodyLength() {
      // The base class only checks this for null before measuring the body; a null stream length
      // means the body is sent without a fixed length.
      Long streamLength = getArgs().getContent().getStreamLength();
      if (streamLength != null) {
         return streamLength + getArgs().getBodyString().length();
      }

      return null;
   }

   @Override
   protected long writeBody(HttpURLConnection connection, boolean dryRun) throws IOException {
      OutputStream stream = null;
      try {
         String body = getArgs().getBodyString();
         // The multipart header is set from the content name before the stream opens, because
         // request properties can't change once the connection is open.
         NetUtil.setMultipartHeader(connection, getArgs().getContent().getName());
         stream = this.openOutputStream(connection, dryRun);
         return this.writeAll(stream, body, 0L, dryRun);
      } finally {
         if (stream != null) {
            stream.close();
         }
         // The upload caches its content stream and the measuring pass already reaches it, so it
         // is closed only after the real write.
         if (!dryRun) {
            getArgs().getContent().getStream().close();
         }
      }
   }

   public MultipartRequest(ContentPostRequest<TResult, TResultError> args) {
      super(args);
      // Validity is checked once, when the request is built.
      this.result = args.getContent().isValid();
   }

   public long copyBody(OutputStream target, InputStream stream, Long length, TimedProgressReporter reporter, boolean dryRun) throws IOException {
      return BodyWriter.DefaultBodyWriter.copyBody(this, target, stream, length, reporter, dryRun);
   }

   // Rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
