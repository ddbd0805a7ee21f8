/*
 * Function object that writes one Content-Type header line to a part's stream and keeps a running
 * byte count in a holder shared with its creator, so each call's bytes add to the caller's total.
 */
package com.fenvolia.taskerm.net;

import java.io.OutputStream;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

final class ContentTypeWriter extends Lambda<Long> implements Function1<String, Long> {
   final OutputStream stream;
   final Ref.LongRef total;

   // Adds the written bytes to the shared total and returns the new total
   public final long writeContentType(String type) {
      this.total.element += NetUtil.writeBody(this.stream, "Content-Type: " + type);
      this.total.element += NetUtil.writeCrlf(this.stream);
      return this.total.element;
   }

   @Override
   public Long invoke(String type) {
      return this.writeContentType(type);
   }

   ContentTypeWriter(OutputStream stream, Ref.LongRef total) {
      super(1);
      this.stream = stream;
      this.total = total;
   }
}
