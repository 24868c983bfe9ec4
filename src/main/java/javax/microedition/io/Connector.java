package javax.microedition.io;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import oracle.microedition.io.HttpConnectionImpl;
import oracle.microedition.io.ServerSocketConnectionImpl;

/**
 * Opens connections by URL: "http:" and "https:" give an {@link HttpConnectionImpl},
 * "socket://:port" a {@link ServerSocketConnectionImpl} listening on the port.
 */
public class Connector
{
  public static final int READ = 1;
  public static final int WRITE = 2;
  public static final int READ_WRITE = READ | WRITE;

  /**
   * @param mode READ, WRITE or READ_WRITE; with WRITE a request body can be written
   * @param timeouts whether the caller wants timeout exceptions (the connection's own timeouts
   *        apply either way)
   */
  public static Connection open(String name, int mode, boolean timeouts)
    throws IOException
  {
    String lower = name.toLowerCase();
    if (lower.startsWith("http:") || lower.startsWith("https:"))
    {
      HttpURLConnection conn = (HttpURLConnection) new URL(name).openConnection();
      conn.setDoOutput((mode & WRITE) != 0);
      return new HttpConnectionImpl(conn);
    }
    if (lower.startsWith("socket://:"))
    {
      return new ServerSocketConnectionImpl(Integer.parseInt(name.substring("socket://:".length())));
    }
    throw new IOException("No connection for " + name);
  }

  private Connector()
  {
  }
}
