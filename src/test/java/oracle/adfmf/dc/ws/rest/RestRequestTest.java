package oracle.adfmf.dc.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.dc.DataControlFactoryImpl;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.metadata.cache.MetaDataFrameworkManager;
import oracle.adfmf.util.GenericVirtualType;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.api.dc.ws.rest.RestServiceAdapterFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Container;

/**
 * Requests of the REST service adapter against a small server on a free localhost port (named by the
 * app's connections through the container stand-in): the
 * caller's headers are sent as given, a 303 after a POST is followed with a GET, and an error
 * status comes back with its body; the operation of a REST data control declared in a test dcx
 * (META-INF/adfm.xml of the test resources) returns its parsed result.
 */
public class RestRequestTest {
  private static HttpServer server;
  private static String base;
  private static String featureId;

  @BeforeAll
  static void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/echo", x -> reply(x, 200, x.getRequestMethod() + " " +
                                             x.getRequestHeaders().getFirst("Accept-Encoding") + " " +
                                             new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
    server.createContext("/post", x -> {
      x.getResponseHeaders().add("Location", "/echo");
      reply(x, 303, "");
    });
    server.createContext("/orders/42", x -> reply(x, 200, "<order><id>42</id><status>OPEN</status></order>"));
    server.createContext("/fail", x -> reply(x, 500, "broken order 42"));
    server.start();
    base = "http://localhost:" + server.getAddress().getPort();

    Container c = Container.start(new File("src/main/app"), base, new HashMap<String, String>(),
                                  new PrintStream(new ByteArrayOutputStream(), true));
    Matcher m = Pattern.compile("current: (\\S+)").matcher(c.command("features"));
    assertTrue(m.find());
    featureId = m.group(1);
  }

  @AfterAll
  static void stop() {
    server.stop(0);
  }

  private static void reply(HttpExchange x, int status, String body) throws java.io.IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0)
      x.getResponseBody().write(bytes);
    x.close();
  }

  private static RestServiceAdapter adapter(String method, String path) {
    ((EmbeddedFeatureContext)EmbeddedFeatureContextManager.getInstance().getFeatureContext(featureId)).threadAttach();
    RestServiceAdapter adapter = RestServiceAdapterFactory.newFactory().createRestServiceAdapter();
    adapter.setConnectionName("EBSConfigConn");
    adapter.setRequestMethod(method);
    adapter.setRequestURI(path);
    return adapter;
  }

  @Test
  public void callerHeadersAreSentAsGiven() throws Exception {
    RestServiceAdapter adapter = adapter(RestServiceAdapter.REQUEST_TYPE_POST, "/echo");
    adapter.addRequestProperty("Accept-Encoding", "gzip");
    assertEquals("POST gzip hello", adapter.send("hello"));
    // the server sends "Content-length": header names match without regard to case
    assertEquals("15", adapter.getResponseHeader("Content-Length"));
  }

  @Test
  public void seeOtherAfterPostIsFollowedWithGet() throws Exception {
    String body = adapter(RestServiceAdapter.REQUEST_TYPE_POST, "/post").send("order");
    assertTrue(body.startsWith("GET "), body);
  }

  @Test
  public void errorStatusCarriesItsBody() {
    Exception e = assertThrows(Exception.class, () -> adapter(RestServiceAdapter.REQUEST_TYPE_GET, "/fail").send(""));
    assertTrue(String.valueOf(e.getCause()).contains("broken order 42"), String.valueOf(e.getCause()));
  }

  @Test
  public void restDataControlOperationReturnsTheParsedResult() throws Exception {
    assertEquals("OPEN", orderStatus("42"));
  }

  @Test
  public void numericParameterFillsTheUrlPlaceholder() throws Exception {
    // a binding's EL value, such as an order id held as a number
    assertEquals("OPEN", orderStatus(42));
  }

  /** Runs the "Orders" data control's "getOrder" operation, as its invokeOperation does, and reads the status. */
  private Object orderStatus(Object id) throws Exception {
    EmbeddedFeatureContext efc =
      (EmbeddedFeatureContext)EmbeddedFeatureContextManager.getInstance().getFeatureContext(featureId);
    efc.threadAttach();
    DataControl dc = new DataControlFactoryImpl().createDataControl(efc.getBindingContext(),
      MetaDataFrameworkManager.getInstance().getDataControlConfig().getXmlBasedDataControl("Orders"),
      Collections.singletonMap("name", "Orders"));
    Object result = efc.getOperationDelegateManager().getCustomOperation(dc, "Orders", "getOrder")
                       .execute(null, new HashMap<String, Object>(Collections.singletonMap("id", id)));
    GenericVirtualType order = (GenericVirtualType)((GenericVirtualType)result).getAttribute("order");
    return order.getAttribute("status");
  }
}
