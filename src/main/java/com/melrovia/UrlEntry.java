/*
 * Serves a URL as a stream source. Each openStream hands out the current connection's input stream
 * and prepares a new connection for the next call. Length and timestamp are read lazily from the
 * connection headers, where -1 means not yet fetched.
 */
package com.melrovia;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UrlEntry extends StreamSource
{
   private final URLEntityFactory factory;
   protected URL url;
   protected URLConnection connection;
   protected long length;
   protected long lastModified;

   public UrlEntry(URLEntityFactory factory, URL url) throws IOException
   {
      this.factory = factory;
      length = -1L;
      lastModified = -1L;
      this.url = url;
      connection = url.openConnection();
   }

   public InputStream openStream() throws IOException
   {
      InputStream inputStream = connection.getInputStream();
      connection = url.openConnection();
      return inputStream;
   }

   public long getTimestamp()
   {
      if (lastModified == -1L)
         fetchHeaders();
      return lastModified;
   }

   public long getLength()
   {
      if (length == -1L)
         fetchHeaders();
      return length;
   }

   protected void fetchHeaders()
   {
      // An unknown content length stays -1, so later getLength calls fetch the headers again.
      length = connection.getContentLength();
      lastModified = connection.getLastModified();
      // A missing Last-Modified header falls back to the Date header, then to the current time.
      if (lastModified == 0L)
         lastModified = connection.getDate();
      if (lastModified == 0L)
         lastModified = System.currentTimeMillis();
   }
}
