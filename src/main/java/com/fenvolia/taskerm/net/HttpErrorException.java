/*
 * Unchecked error naming the URL whose response stream couldn't be read, keeping the error stream
 * it received.
 */
package com.fenvolia.taskerm.net;

import java.io.InputStream;

public final class HttpErrorException
  extends RuntimeException
{
  private final InputStream inputStream;
  
  public HttpErrorException(String url, InputStream inputStreamError)
  {
    super("Couldn't get Input stream from " + url);
    this.inputStream = inputStreamError;
  }
}
