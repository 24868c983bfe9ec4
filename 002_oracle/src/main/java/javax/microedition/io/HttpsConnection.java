/*
 * Extends the HTTP connection contract with security details and port lookup.
 */
package javax.microedition.io;

import java.io.IOException;

public interface HttpsConnection
  extends HttpConnection
{
  public abstract SecurityInfo getSecurityInfo() throws IOException;
  
  public abstract int getPort();
}
