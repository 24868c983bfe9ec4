/*
 * Adapts an already connected Socket to the StreamConnection interface. The open methods hand out
 * the socket's own streams, the Data variants wrap those same streams, and close closes the
 * socket.
 */
package oracle.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.io.StreamConnection;

/**
 * A StreamConnection over a connected socket.
 */
public class StreamConnectionImpl
  implements StreamConnection
{
  public StreamConnectionImpl(Socket socket)
  {
    _socket = socket;
  }

  public InputStream openInputStream()
    throws IOException
  {
    return _socket.getInputStream();
  }

  public DataInputStream openDataInputStream()
    throws IOException
  {
    // Each call wraps a new DataInputStream around the socket's stream, and closing that wrapper
    // closes the socket's input stream.
    return new DataInputStream(openInputStream());
  }

  public OutputStream openOutputStream()
    throws IOException
  {
    return _socket.getOutputStream();
  }

  public DataOutputStream openDataOutputStream()
    throws IOException
  {
    return new DataOutputStream(openOutputStream());
  }

  public void close()
    throws IOException
  {
    // Closing the socket also closes any streams already obtained from it, so no separate close of
    // those streams is needed.
    _socket.close();
  }

  private final Socket _socket;
}
