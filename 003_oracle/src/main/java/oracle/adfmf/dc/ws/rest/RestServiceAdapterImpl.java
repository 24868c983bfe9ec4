/*
 * Sends HTTP requests for a named connection and exposes the response. Callers first configure
 * instance state: request headers, method, request URI, retry limit and an optional override
 * endpoint. sendReceive and sendRequest then reload the connection's url into the endpoint, join
 * the endpoint (or the override) with the request URI, and pass method, headers and payload to the
 * inherited transport calls. send turns the returned bytes into a string, while sendRequest
 * records status, headers and content type and returns the open response stream.
 */
package oracle.adfmf.dc.ws.rest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.microedition.io.HttpConnection;

import oracle.adfmf.container.metadata.shell.OverrideManager;
import oracle.adfmf.dc.ws.WebServiceTransportLayer;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.microedition.io.HttpConnectionImpl;

public class RestServiceAdapterImpl
  extends RestTransportLayer
  implements RestServiceAdapter
{
   public RestServiceAdapterImpl(String namespace, String connName, String op)
   {
      super(namespace, connName, op);
   }


  /**
   * Add a request header
   *
   * @param key
   * @param value
   */   
  @Override
  public void addRequestProperty(String key, String value)
  {
    // Headers live in one map, so adding an existing key replaces its value; every later send uses
    // the map as it stands.
    _requestHeader.put(key, value);
  }

  /**
   * Remove all request headers
   */
  @Override
  public void clearRequestProperties()
  {
    _requestHeader.clear();
  }

  /**
   * Remove a request header
   *
   * @param key
   */
  public void removeRequestProperty(String key)
  {
    _requestHeader.remove(key);
  }

  /**
   * Returns the map itself, not a copy, so changes made through it affect the headers of later
   * requests.
   */
  public Map<String, String> getRequestProperties()
  {
    return _requestHeader;
  }

  /**
   * @param key
   */
  @Override
  public String getResponseHeader(String key)
  {
    return super.getResponseHeader(key);
  }

  @Override
  public Map<String, String> getResponseHeaders()
  {
    return super.getResponseHeaders();
  }

  /**
   * Set the request method; unsupported methods fall back to GET
   */
  @Override
  public void setRequestMethod(String method)
  {
    // The match is exact and case sensitive against the four names in _SUPPORTED_REQUEST_TYPES, so
    // "get", "PATCH" or null all fall back to GET with an info log instead of an error.
    if (!_SUPPORTED_REQUEST_TYPES.contains(method))
    {
      if (Utility.FrameworkLogger.isLoggable(Level.INFO))
      {
        Trace.logInfo(Utility.FrameworkLogger, RestServiceAdapterImpl.class, "setRequestMethod", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40177", new Object[]{method});
        Trace.log(Utility.FrameworkLogger, Level.FINE, RestServiceAdapterImpl.class, "setRequestMethod", "Invalid request type passed: {0}. Default request type GET will be used.", new Object[]{method});
      }
      
      _requestMethod = "GET";  
      return;
    }
    _requestMethod = method;
  }

  public String getRequestMethod()
  {
    return _requestMethod;
  }

  public int getRetryLimit()
  {
    return  _retryLimit;
  }

  public void setRetryLimit(int retries)
  {
    _retryLimit = retries;
  }

  public String getConnectionName()
  {
    return _connectionName;
  }
  
  @Override
  public void setConnectionName(String name)   
  {
    _connectionName = name;
  }

  /**
   * Get the url of the connection, preferring an overridden value
   */   
  public String getConnectionEndPoint(String connName)
  {
    // An override registered under the connection name, the definition's element name and the
    // "url" attribute wins over the url written in the definition; an unknown connection yields
    // null.
    XmlAnyDefinition urlConnDef = getConnectionDefinition(connName);
    
    if (urlConnDef != null)
    {
      String node = urlConnDef.getElementName();
      String val;
      
      val = val = (String)OverrideManager.getAttributeOverride(connName, node, "url");
      
      if (val != null)
      {
        return val;
      }

      return (String)urlConnDef.getAttributeValue("url");
    }

    return null;
  }


  /**
   * The endpoint changes only when a non-empty url was found, so a missing url keeps whatever
   * endpoint was set before.
   */
  private void loadConnectionInformation()
  {
    String connName = getConnectionName();
    
    String endPoint = getConnectionEndPoint(connName);

    if (Utility.isNotEmpty(endPoint))
    {
      setEndPoint(endPoint);
    }
  }

    
  private String getRequest()
  {
    // Once overrideEndPoint has been called, its url replaces the connection endpoint for every
    // later request.
    String request = (_overrideEndPoint != null) ? _overrideEndPoint : getEndpoint();
    String requestUri = getRequestURI();
    return AdfmfJavaUtilitiesInternal.concatenateServerEndpointAndRequestURI(request, requestUri);
  }

   
  /**
   * 
   * @param payload
   * @return
   */
  @Override
  public String send(String payload)
    throws IOException
  {
    String response = "";    
    // A null response body gives an empty string, never null.
    byte[] responseRaw = sendReceive(payload);
    
    if(responseRaw!=null)
    {
      response = Utility.bytesToString(responseRaw);
    }
    
    return response;
  }
  
  /**
   * 
   * @param payload
   * @return
   * @throws IOException
   */
  public byte[] sendReceive(String payload)
    throws IOException
  {
    // Must run before getRequest, which reads the endpoint that this step refreshes from the
    // connection definition and its overrides.
    loadConnectionInformation();
    String request = getRequest();

    byte[] response = sendReceive(_requestMethod, request, payload, getRequestProperties(), getRetryLimit(), null);

    return response;
  }
  
  /**
   * 
   * @param payload
   * @return
   * @throws IOException
   */
  public InputStream sendRequest(String payload)
    throws IOException
  {
    // Unlike sendReceive, this path passes no retry limit, and the payload is converted to bytes
    // before the request is sent.
    loadConnectionInformation();
    String requestUri = getRequest();
    
    HttpConnection connection = sendRequestImpl(_requestMethod, requestUri, getPayloadBytes(payload),
                                                getRequestProperties(), null);
    
    // When there is no connection, no status or headers are recorded.
    if (connection == null)
    {
      return null;
    }

    // Status, headers and content type are stored before the stream is opened, so
    // getResponseStatus and the header getters already hold this response while the caller reads
    // it; the connection is not closed here.
    int status = connection.getResponseCode();
    setStatus(status);
    setResponseHeaders(connection);

    String strContentType = connection.getHeaderField( "Content-Type" );
    setResponseContentType( strContentType );

    InputStream responseStream = connection.openInputStream();    

    return responseStream;
  }

  public HttpConnection getHttpConnection(String requestMethod, String request, Object httpHeadersValue)
    throws IOException
  {
    // Passing null asks the inherited method for a fresh connection.
    HttpConnection existingConnection = null;
    return super.getHttpConnection(existingConnection, requestMethod, request, httpHeadersValue);
  }
  
  public HttpURLConnection getHttpURLConnection(String requestMethod, String request, Object httpHeadersValue)
    throws IOException
  {
    
    HttpConnection existingConnection = null;
    HttpURLConnection httpURLConnection = null;
    existingConnection = super.getHttpConnection(existingConnection, requestMethod, request, httpHeadersValue);

    if (existingConnection instanceof HttpConnection)
    {
      // A MalformedURLException from the adapter is rethrown as IOException to keep this method's
      // signature.
      try
      {
        httpURLConnection =
            new HttpConnectionAdapter(existingConnection);
      }
      catch (MalformedURLException e)
      {
        throw new IOException(e);
      }
    }
    else
    {
      httpURLConnection =
          ((HttpConnectionImpl)existingConnection).getHttpURLConnection();
    }
    
    return new MafHttpURLConnection(this, httpURLConnection);
  }

  @Override
  public OutputStream getOutputStream(HttpConnection connection) throws IOException
  {
    return super.getOutputStream(connection);
  }

  @Override
  public InputStream getInputStream(HttpConnection connection) throws IOException
  {
    // The current request headers go along with the read.
    return super.getInputStream(connection, getRequestProperties());
  }

  @Override
  public void close(HttpConnection connection)
  {
    super.close(connection); 
  }

  /**
   *
   * @return
   */
  public int getResponseStatus()
  {
    return getStatus();
  }
  
  /**
   *
   * @return
   */
  @Override
  public String getResponseContentType()
  {
    return super.getResponseContentType();
  }


  @Override
  public void setRequestURI(String uri)
  {
    // Validation runs before the assignment, so an invalid URI throws AdfException and leaves the
    // previous request URI in place.
    validateUri(uri);
    _requestURI = uri;
  }

  /**
   *
   * @return
   */   
  public String getRequestURI()
  {
    return _requestURI;
  }

  public void overrideEndPoint(String endpointUrl)
  {
    validateUri(endpointUrl);
    _overrideEndPoint = endpointUrl;
  }

  private void validateUri(String uri)
    throws AdfException
  {
    try
    {
      // Only the syntax is parsed, so relative values such as "/items?id=1" are accepted.
      new URI(uri);
    }
    catch (URISyntaxException x)
    {
      throw new AdfException("ERROR", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40158", new Object[] {uri});
    }
  }


  @Override
  public Object getRequestProperty(String propertyName)
  {
    return _requestHeader.get(propertyName);
  }

  /**
   *
   * Get message associated to specific HTTP status code
   *
   */   
  public String getHttpStatusMessage(int httpStatusCode) 
  {
    return WebServiceTransportLayer.getCustomHttpStatusMessage(httpStatusCode);
  }


  /**
   * Zero until setRetryLimit changes it; only sendReceive passes it on.
   */
  private int _retryLimit = 0;
  private String          _requestMethod   = "GET";
  private String          _connectionName;
  private String          _overrideEndPoint;
  private String          _requestURI;
  private Map<String, String> _requestHeader = new HashMap<String, String>();
  /**
   * Filled once in the static block with four method names.
   */
  private static final Set<String> _SUPPORTED_REQUEST_TYPES;
  
  static {
    _SUPPORTED_REQUEST_TYPES = new HashSet<String>(4);
    _SUPPORTED_REQUEST_TYPES.add("GET");
    _SUPPORTED_REQUEST_TYPES.add("POST");
    _SUPPORTED_REQUEST_TYPES.add("PUT");
    _SUPPORTED_REQUEST_TYPES.add("DELETE");
  }
}
