package javax.microedition.io;

import java.io.IOException;

/**
 * An HTTP connection: the request is set up (method, properties) and sent when the response is
 * first asked for; the body goes through the output stream, the response body comes through the
 * input stream.
 */
public interface HttpConnection
  extends StreamConnection
{
  int HTTP_OK = 200;
  int HTTP_CREATED = 201;
  int HTTP_ACCEPTED = 202;
  int HTTP_NOT_AUTHORITATIVE = 203;
  int HTTP_SEE_OTHER = 303;
  int HTTP_UNAUTHORIZED = 401;
  int HTTP_UNAVAILABLE = 503;

  String getURL();

  String getProtocol();

  String getHost();

  String getFile();

  String getRef();

  String getQuery();

  int getPort();

  String getRequestMethod();

  void setRequestMethod(String method) throws IOException;

  String getRequestProperty(String key);

  void setRequestProperty(String key, String value) throws IOException;

  int getResponseCode() throws IOException;

  String getResponseMessage() throws IOException;

  long getExpiration() throws IOException;

  long getDate() throws IOException;

  long getLastModified() throws IOException;

  String getHeaderField(String name) throws IOException;

  String getHeaderField(int n) throws IOException;

  String getHeaderFieldKey(int n) throws IOException;

  int getHeaderFieldInt(String name, int def) throws IOException;

  long getHeaderFieldDate(String name, long def) throws IOException;

  String getType();

  String getEncoding();

  long getLength();
}
