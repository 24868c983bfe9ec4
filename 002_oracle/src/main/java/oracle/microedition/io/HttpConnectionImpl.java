/*
 * Adapts a java.net HttpURLConnection to the HttpConnection interface by passing each call
 * straight to it. URL parts such as host, port, file, query, ref and protocol are read from the
 * URL captured at construction. Headers, request settings, response data and streams go to the
 * wrapped connection. Closing and disconnecting both end the wrapped connection.
 */
package oracle.microedition.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.io.HttpConnection;

public class HttpConnectionImpl
  implements HttpConnection
{
  /**
   * The target URL is captured once, and every URL-part getter reads this field rather than asking
   * the connection again.
   */
  public HttpConnectionImpl(HttpURLConnection conn)
  {
    this.conn = conn;
    this.url = conn.getURL();
  }
  
  public HttpURLConnection getHttpURLConnection()
  {
    return this.conn;
  }
  
  /**
   * The body is empty because the wrapped connection connects by itself when a stream, header or
   * response code is first requested, so request properties can still be set after this call.
   */
  public void connect()
    throws IOException
  {}
  
  /**
   * Ending the connection is all there is to closing it.
   */
  public void close()
  {
    disconnect();
  }
  
  public void disconnect()
  {
    this.conn.disconnect();
  }
  
  public String getFile()
  {
    return this.url.getFile();
  }
  
  public long getDate()
    throws IOException
  {
    return this.conn.getDate();
  }
  
  public String getEncoding()
  {
    return this.conn.getContentEncoding();
  }
  
  public long getExpiration()
    throws IOException
  {
    return this.conn.getExpiration();
  }
  
  public String getHeaderField(String key)
    throws IOException
  {
    return this.conn.getHeaderField(key);
  }
  
  public String getHeaderField(int index)
    throws IOException
  {
    return this.conn.getHeaderField(index);
  }
  
  public int getHeaderFieldInt(String key, int def)
    throws IOException
  {
    return this.conn.getHeaderFieldInt(key, def);
  }
  
  public String getHeaderFieldKey(int index)
    throws IOException
  {
    return this.conn.getHeaderFieldKey(index);
  }
  
  public long getHeaderFieldDate(String key, long def)
    throws IOException
  {
    return this.conn.getHeaderFieldDate(key, def);
  }
  
  public String getHost()
  {
    return this.url.getHost();
  }
  
  /**
   * The wrapped connection reports -1 when the content length is not known.
   */
  public long getLength()
  {
    return this.conn.getContentLengthLong();
  }
  
  public long getLastModified()
    throws IOException
  {
    return this.conn.getLastModified();
  }
  
  public int getPort()
  {
    return this.url.getPort();
  }
  
  public String getProtocol()
  {
    return this.url.getProtocol();
  }
  
  public String getQuery()
  {
    return this.url.getQuery();
  }
  
  public String getRef()
  {
    return this.url.getRef();
  }
  
  public String getRequestMethod()
  {
    return this.conn.getRequestMethod();
  }
  
  public String getRequestProperty(String name)
  {
    return this.conn.getRequestProperty(name);
  }
  
  public int getResponseCode()
    throws IOException
  {
    // Any Throwable from the wrapped connection, unchecked ones included, is rethrown as an
    // IOException that keeps only its message, so callers handle one exception type.
    try
    {
      return this.conn.getResponseCode();
    }
    catch (Throwable t)
    {
      throw new IOException(t.getMessage()); }
  }
  
  public String getResponseMessage()
    throws IOException
  {
    return this.conn.getResponseMessage();
  }
  
  public String getType()
  {
    return this.conn.getContentType();
  }
  
  public String getURL()
  {
    return this.url.toString();
  }
  
  public boolean usingProxy()
  {
    return this.conn.usingProxy();
  }
  
  public void setRequestMethod(String method)
    throws IOException
  {
    this.conn.setRequestMethod(method);
  }
  
  public void setRequestProperty(String key, String value)
    throws IOException
  {
    this.conn.setRequestProperty(key, value);
  }
  
  // Error responses (4xx and 5xx) are read from the error stream
  public InputStream openInputStream()
    throws IOException
  {
    // Reading the status sends the request, so any body must be fully written through
    // openOutputStream before this call. For example, 404 takes the error branch, while 302 or 200
    // reads the normal input stream.
    if (getResponseCode() > 399)
    {
      InputStream err = this.conn.getErrorStream();
      // getErrorStream gives null when the server sent no error body, so an empty stream is
      // returned that reports end of data at once.
      return err != null ? err : new ByteArrayInputStream(new byte[0]);
    }
    return this.conn.getInputStream();
  }
  
  public DataInputStream openDataInputStream()
    throws IOException
  {
    return new DataInputStream(openInputStream());
  }
  
  public OutputStream openOutputStream()
    throws IOException
  {
    // This stream must be opened before openInputStream, because reading the response commits the
    // request.
    return this.conn.getOutputStream();
  }
  
  public DataOutputStream openDataOutputStream()
    throws IOException
  {
    return new DataOutputStream(openOutputStream());
  }
  
  /**
   * The wrapped connection that all delegating methods share and that getHttpURLConnection
   * exposes.
   */
  protected HttpURLConnection conn = null;
  protected URL url = null;
}
