/*
 * Starts an HTTP server on a free local port whose handler echoes the request back. It then checks
 * that Connector.open returns an HttpConnectionImpl that sends the method, a header and a body,
 * and reads back the status, query, type and body. A second test checks that a scheme with no
 * connection type makes open throw IOException.
 */
package javax.microedition.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import oracle.adfmf.util.Utility;
import oracle.microedition.io.HttpConnectionImpl;

import org.junit.jupiter.api.Test;

/**
 * Connector.open on an http URL served on localhost.
 */
public class ConnectorTest
{
  @Test
  public void httpUrlGivesAWorkingHttpConnectionImpl()
    throws Exception
  {
    // Port 0 lets the system pick a free port, which is read back from server.getAddress() when
    // the URL is built.
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    // The handler answers with the request method, the X-Test header and the body, joined by
    // spaces. A single response therefore shows whether each of the three reached the server.
    server.createContext("/echo", ex -> {
      byte[] in = ex.getRequestBody().readAllBytes();
      byte[] out = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Test") + " " +
                    new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().add("Content-Type", "text/plain");
      // The exact body length is sent with the status, so the client can read the whole body and
      // then see it end.
      ex.sendResponseHeaders(201, out.length);
      ex.getResponseBody().write(out);
      ex.close();
    });
    server.start();
    try
    {
      String url = "http://localhost:" + server.getAddress().getPort() + "/echo?q=1";
      // The third argument asks for timeouts on the connection.
      Connection c = Connector.open(url, Connector.READ_WRITE, true);
      assertTrue(c instanceof HttpConnectionImpl);
      HttpConnection conn = (HttpConnection) c;
      // The method and header are set before the output stream is opened, and the body is written
      // and closed before any part of the response is read.
      conn.setRequestMethod("POST");
      conn.setRequestProperty("X-Test", "yes");
      OutputStream os = conn.openOutputStream();
      os.write("body".getBytes(StandardCharsets.UTF_8));
      os.close();
      assertEquals(HttpConnection.HTTP_CREATED, conn.getResponseCode());
      assertEquals("q=1", conn.getQuery());
      assertEquals("text/plain", conn.getType());
      InputStream is = conn.openInputStream();
      // "POST yes body" is the method, header and body that the handler echoed back.
      assertEquals("POST yes body", Utility.getResourceAsString(is));
      is.close();
      conn.close();
    }
    finally
    {
      // stop(0) shuts the server down without waiting for exchanges still in progress, both after
      // success and after a failed assertion.
      server.stop(0);
    }
  }

  @Test
  public void unknownSchemeFails()
  {
    assertThrows(IOException.class, () -> Connector.open("ftp://localhost/x", Connector.READ, false));
  }
}
