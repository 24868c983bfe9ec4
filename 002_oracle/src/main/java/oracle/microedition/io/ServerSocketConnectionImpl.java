/*
 * Listens on a TCP port with a ServerSocket and wraps each accepted client socket in a
 * StreamConnectionImpl. Closing releases the socket and clears the field. Afterwards
 * getLocalAddress returns null and getLocalPort returns -1, and further close calls do nothing.
 */
package oracle.microedition.io;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.StreamConnection;

public class ServerSocketConnectionImpl
  implements ServerSocketConnection
{
  /**
   * Port 0 lets the system pick a free port, which getLocalPort then reports.
   */
  public ServerSocketConnectionImpl(int port)
    throws IOException
  {
    this.mServerSocket = new ServerSocket(port);
  }
  
  public StreamConnection acceptAndOpen()
    throws IOException
  {
    // Blocks until a client connects.
    return new StreamConnectionImpl(this.mServerSocket.accept());
  }
  
  public void close()
    throws IOException
  {
    if (this.mServerSocket != null)
    {
      this.mServerSocket.close();
      this.mServerSocket = null;
    }
  }
  
  public String getLocalAddress()
    throws IOException
  {
    if (this.mServerSocket == null) {
      return null;
    }
    InetAddress address = this.mServerSocket.getInetAddress();
    if (address.isAnyLocalAddress()) {
      address = InetAddress.getLocalHost();
    }
    return address.getHostAddress();
  }
  
  public int getLocalPort()
    throws IOException
  {
    if (this.mServerSocket == null) {
      return -1;
    }
    return this.mServerSocket.getLocalPort();
  }
  
  ServerSocket mServerSocket;
}
