/*
 * Abstract source of upload data with an optional name. Subclasses say how to open the data, what
 * its length is and whether it is valid. The upload stream and the MD5 checksum are each created
 * on first use and then cached. Hashing reads its own stream, so it does not consume the upload
 * stream.
 */
package com.fenvolia.taskerm.net;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import io.reactivex.Single;

import java.io.InputStream;
import java.security.MessageDigest;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class UploadContent {
   private final Lazy<InputStream> stream$delegate;
   private final Lazy<Single<String>> md5Checksum$delegate;
   private final String name;

   public final String getName() {
      return this.name;
   }

   /**
    * Helper for isValid implementations: returns a success, or an error carrying the given
    * message.
    */
   protected final Result checkResult(boolean valid, String errorMessageIfNot) {
      if (valid) {
         return new SuccessResult();
      }

      return new MessageError(errorMessageIfNot);
   }

   public final InputStream getStream() {
      // Every call returns the same stream, opened with openStream(true) on first access, so
      // closing it ends it for all later readers.
      return this.stream$delegate.getValue();
   }

   public abstract InputStream openStream(boolean forUpload);

   public abstract Long getStreamLength();

   public abstract Result isValid();

   public Single<String> getMd5Checksum() {
      return this.md5Checksum$delegate.getValue();
   }

   private UploadContent(String name) {
      this.name = name;
      this.stream$delegate = LazyKt.lazy(() -> this.openStream(true));
      // computed in the background from a separately opened stream, as hex digits like Drive's
      this.md5Checksum$delegate = LazyKt.lazy(() -> RxUtils.callSingleInBackground(() -> {
         // Opened with false and closed by try-with-resources, apart from the cached upload
         // stream.
         try (InputStream stream = this.openStream(false)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Reads up to 8192 bytes at a time until read reports no more data.
            for (int read; (read = stream.read(buffer)) > 0; ) digest.update(buffer, 0, read);
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, so the 16-byte MD5 gives a
            // 32-character string.
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
         } catch (Exception e) {
            // Any failure, including an unreadable stream, emits an empty string instead of an
            // error.
            return "";
         }
      }).cache());
   }

   // Bridge constructor used by subclasses
   public UploadContent(String name, DefaultConstructorMarker marker) {
      this(name);
   }
}
