package oracle.adfmf.dc.ws.rest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import oracle.adfmf.dc.ws.WebServiceTransportLayer;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.exception.AdfInvocationRuntimeException;
import oracle.adfmf.framework.internal.AnalyticsUtilitiesInternal;
import oracle.adfmf.framework.security.CredentialHandlerWrapper;
import oracle.adfmf.performance.Monitor;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.SecurityUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.impl.authentication.AuthenticationPlatformImpl;
import oracle.maf.impl.authentication.AuthenticationPlatformUtility;
import oracle.maf.impl.authentication.idm.IdmAuthenticationPlatform;
import oracle.microedition.io.HttpConnectionImpl;
import oracle.wsm.agent.WSClientFactory;
import oracle.wsm.enforcer.security.CredentialNotFoundException;
import oracle.wsm.enforcer.security.tokenstorage.InMemoryTokenStorageProvider;

import org.xmlpull.v1.XmlPullParserException;

/**
 * REST transport over HttpConnection. It opens a plain or WSM-secured connection, applies headers,
 * writes the payload, reads the body (de-chunked and inflated), and turns statuses into redirects
 * or exceptions. Response headers and message are instance state overwritten by each request.
 */
public class RestTransportLayer extends WebServiceTransportLayer
{
  //use standard names to avoid ambiguity (internal names may change)
  private static final String ACCEPT_ENCODING = "Accept-Encoding";
  private static final String ACCEPT_STR = "Accept";
  private static final String APPLICATION_XML_STR = "application/xml";
  private static final String APPLICATION_XML_MIME_TYPE = "application/xml; charset=UTF-8";
  private static final String GET_METHOD = "GET";
  /**
   * Sent as an ordinary request header named HTTP-Version on every call that passes a header map.
   */
  private static final String HTTP_Version = "HTTP-Version";
  private static final String HTTP11 = "HTTP/1.1";
  private static final String LOCATION = "Location"; 
  /**
   * identity is preferred (q=1.0), gzip is accepted at half weight, and anything else is refused
   * (q=0); gzip replies are inflated in readResponse.
   */
  private static final String ENCODING_SCHEME = "identity; q=1.0, gzip; q=0.5, *;q=0";

  protected static final String CONTENT_TYPE_STR = "Content-Type";

  protected static final String SET_COOKIE = "set-cookie";
  
  private static final String REF_ADDRESSES = "RefAddresses";
  private static final String ADDR_TYPE = "addrType";
  private static final String CONTENTS = "Contents";
  
  /**
   * Child element names under Contents; urlconnection is preferred over restconnection.
   */
  protected static final String URLCONNECTION = "urlconnection";
  private static final String RESTCONNECTION = "restconnection";
  
  /**
   * Upper bound on every copy buffer in this class; smaller known lengths shrink it.
   */
  private static final int BUFFER_SIZE = 1024;
  
  /**
   * Header name to value for the latest response on this instance; repeated names hold
   * comma-joined values.
   */
  private Map<String,String> m_responseHeaders = new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
  private String m_responseMessage;
  
  private static final boolean s_useSlowChunkLogic;

  /**
   * Runs once per class load. An absent or unrecognised useSlowChunkLogic property keeps the fast
   * chunk reader, since Boolean.valueOf yields true only for "true" in any case.
   */
  static
  {
    boolean useSlowChunkLogic = false;
    String value = System.getProperty("useSlowChunkLogic");
    if(value != null)
    {
      try
      {
        useSlowChunkLogic = Boolean.valueOf(value);
      }
      catch (Throwable th)
      {
        //do nothing
      }
    }
    s_useSlowChunkLogic = useSlowChunkLogic;
    /*
     * forceMafFrameworkToFollowRedirects defaults to "true": redirects are followed
     * by the framework itself. If it is set to "false", redirects are followed
     * by HttpURLConnection.
     */
    boolean forceMafFrameworkToFollowRedirects = true;    
    // The config property is read only if a feature context exists when this class is initialised;
    // otherwise the default of true stands for the life of the class.
    if (EmbeddedFeatureContext.isFeatureContextAvailable())
    {
      String forceMafRedirectEL = 
        (String)EmbeddedFeatureContextManager.getInstance().getConfigProperties().get("forceMafFrameworkToFollowRedirects");
      if (Utility.isNotEmpty(forceMafRedirectEL))  
      {
        forceMafFrameworkToFollowRedirects = Boolean.valueOf(forceMafRedirectEL);
      }
    }
    // setFollowRedirects is a JVM-wide default for every HttpURLConnection created afterwards, not
    // just the ones made here. With the default of true, automatic following is off, so 3xx
    // responses reach the redirect handling in getInputStream and
    // __getInputStreamFromHttpURLConnection. With false, HttpURLConnection follows them itself and
    // that code sees only the final status.
    HttpURLConnection.setFollowRedirects(!forceMafFrameworkToFollowRedirects);
  }
  
  
  /**
   * constructor
   * @param namespace 
   * @param connName 
   * @param operationName
   */
  public RestTransportLayer(String namespace, String connName, String operationName)
  {
    super(namespace, connName, operationName);
  }

  /**
   * find RestServiceAdapter specific connection definition 
   * @param connName connection name
   * @return ConnectionDefinition connection definition
   */
  protected XmlAnyDefinition getConnectionDefinition(String connName)
  {
    // read connection definition from connections.xml
    // based on the name of the connection passed to the constructor
    XmlAnyDefinition ref = getConnectionRefAndSetSecurity(connName);
    if(null != ref)
    {
      Iterator it = null;

      XmlAnyDefinition refAddresses = 
        ref.getChildDefinition(REF_ADDRESSES);

      if(refAddresses == null)
        return null;
      
      List children = refAddresses.getChildren();
      // Only the first RefAddr with a non-empty addrType and a Contents child counts. Its
      // urlconnection child is returned, else its restconnection child, else null, even if a later
      // RefAddr would match.
      for(it = children.iterator();it.hasNext();)
      {
        XmlAnyDefinition refAddr = (XmlAnyDefinition) it.next();
        String type = (String) refAddr.getAttributeValue(ADDR_TYPE);
          
        if(Utility.isNotEmpty(type))
        {
          XmlAnyDefinition contentsDef = refAddr.getChildDefinition(CONTENTS);
          if(contentsDef != null)
          {
            XmlAnyDefinition urlConnDef = 
              contentsDef.getChildDefinition(URLCONNECTION);

            if(urlConnDef == null)
              urlConnDef = 
                contentsDef.getChildDefinition(RESTCONNECTION);
            
            return urlConnDef;
          }
        }
      }
    }
    return null;
  }

  protected void setCustomHeaders(HttpConnection connection, Object httpHeadersValue) throws IOException
  {
    String credStoreKey = getCredStoreKey();
    boolean doFineLogging = Utility.FrameworkLogger.isLoggable(Level.FINE);
    
    if(doFineLogging)
      Trace.log(Utility.FrameworkLogger,Level.FINE,
                 this.getClass(),"setCustomHeaders",
                "credStoreKey=[{0}]",new Object[]{credStoreKey});

    // Without a header map nothing is added, not even HTTP-Version or Accept-Encoding.
    if(httpHeadersValue == null)
    {
      if(doFineLogging)
      Trace.log(Utility.FrameworkLogger,
                 Level.FINE,
                 this.getClass(),
                 "setCustomHeaders","no header values passed");

      return;
    }

    if(httpHeadersValue != null)
    {
      if(!(httpHeadersValue instanceof Map))
      {
        throw new AdfException("ERROR",
                               "oracle.adfmf.resource.CDCErrorBundle", 
                               "ADF-MF-11054",
                                new Object[]{Map.class.getName(),
                                             httpHeadersValue.getClass().getName()});
      }
      // The defaults go into a copy, so the caller's map is left as it was and its own values for
      // the same keys win.
      Map params = new LinkedHashMap();
      params.put(HTTP_Version,HTTP11);

      if (doFineLogging)
      {
        Trace.log(Utility.FrameworkLogger,Level.FINE,
                    this.getClass(),"setCustomHeaders",
                    "setting ({0}:{1})",new Object[]{HTTP_Version,HTTP11});
      }
     
      params.put(ACCEPT_ENCODING,ENCODING_SCHEME);  
      
      if (doFineLogging)
      {
        Trace.log(Utility.FrameworkLogger,Level.FINE,
                    this.getClass(),"setCustomHeaders",
                    "setting ({0}:{1})",
                      new Object[]{ACCEPT_ENCODING,ENCODING_SCHEME});
      }
      params.putAll((Map) httpHeadersValue);
 
      for (Iterator it=params.entrySet().iterator(); it.hasNext(); )
      {
        Map.Entry entry = (Map.Entry)it.next();

        // A null key is passed through. A non-String key or value throws AdfException ADF-MF-11054
        // and stops the remaining headers.
        String key = headerKeyAsStringToString(entry.getKey());
        String value = headerValueToString(entry.getValue());
        if (doFineLogging)
        {
          Trace.log(Utility.FrameworkLogger,
                    Level.FINE,
                    this.getClass(),
                    "setCustomHeaders",
                    "setting ({0}:{1})",new Object[]{key,value});
        }

        // A header the connection rejects is logged and skipped; the rest are still set.
        try
        {
          connection.setRequestProperty(key, value);
        }
        catch(Throwable t)
        {
          if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
          {
              Trace.logSevere(Utility.FrameworkLogger,
                              RestTransportLayer.class,
                              "setCustomHeaders",
                              "oracle.adfmf.resource.CDCErrorBundle",
                              "ADF-MF-11173",
                              new Object[]{key, value, t.getClass().getName()});
              Trace.log(Utility.FrameworkLogger,
                        Level.FINE,
                        RestTransportLayer.class,
                        "setCustomHeaders",
                        t.getLocalizedMessage());
          }
        }
      }
    }
  }
  
  /**
   * ["a","b"] gives "[a, b]", an empty list gives "[]", and a null element gives "null".
   */
  private static String headerValueAsListToString(Object value)
  {
    List   list = (List) value;
    StringBuilder buf  = new StringBuilder();

    buf.append('[');
    boolean first = true;

    for (Iterator it=list.iterator(); it.hasNext(); /*nothing*/)
    {
      Object item = it.next();

      if (first)
      {
        first = false;
      }
      else
      {
        buf.append(", ");
      }
      buf.append(headerValueAsStringToString(item));
    }
    buf.append(']');

    return buf.toString();
  }
  
  private static String headerKeyAsStringToString(Object value)
  {
    if (value == null)
    {
      return null;
    }
    else if (value instanceof String)
    {
      return (String) value;
    }
    else
    {
      throw new AdfException("ERROR",
                             "oracle.adfmf.resource.CDCErrorBundle", 
                             "ADF-MF-11054",
                             new Object[]{String.class.getName(), 
                                          value.getClass().getName()});
    }
  }

  /**
   * null stays null; anything but a String throws.
   */
  private static String headerValueAsStringToString(Object value)
  {
    if (value == null)
    {
      return null;
    }
    else if (value instanceof String)
    {
      return (String) value;
    }
    else
    {
      throw new AdfException("ERROR",
                             "oracle.adfmf.resource.CDCErrorBundle", 
                             "ADF-MF-11054",
                             new Object[]{"java.lang.String or java.util.List", 
                                          value.getClass().getName()});
    }
  }

  private static String headerValueToString(Object value)
  {
    if (value instanceof List)
    {
      return headerValueAsListToString(value);
    }
    else
    {
      return headerValueAsStringToString(value);
    }
  }
  
  /**
   * Leaves any value the caller already set untouched.
   */
  private static void setHeaderIfUnset(HttpConnection connection, String key, String value) throws IOException
  {
    if (connection.getRequestProperty(key) == null)
      connection.setRequestProperty(key, value);
  }
    
  /**
   * Every status except 204 and 205 is assumed to carry a body, including error statuses.
   */
  protected static boolean responseHasContent(int status)
  {
    /*
     * Tests whether this HTTP response includes a content
     * section, which some status codes will omit.
     */
    switch (status)
    {
    case 204:           // No Content
    case 205:           // Reset Content
      return false;

    default:            // all other statuses
      return true;
    }
  }

  /**
   * read response from connection
   * @param connection HTTP connection
   * @return contents read from connection
   */
  protected byte[] readResponse(HttpConnection connection) throws Exception
  {
    return readResponse(connection, null);
  }

  /**
   * read response from connection
   * @param connection HTTP connection
   * @param rd response detail
   * @return contents read from connection
   */
  protected byte[] readResponse(HttpConnection connection, ResponseDetails rd) throws Exception {
    byte[] buffer = null;
    
    boolean doFineLogging = Utility.FrameworkLogger.isLoggable(Level.FINE);
    
    InputStream input = null;

    int bsize = 0;
    int bread = 0;

    try {
      // The ResponseDetails overload is used, so a redirect is only recorded in rd for the caller
      // to follow, and input is null in that case.
      input = getInputStream(connection, rd);
      // A null stream (logout, redirect, 204/205) or a 204/205 status yields an empty array rather
      // than null.
      if (input != null && responseHasContent(connection.getResponseCode()))
      {
        String transferEncoding = null;
        String contentEncoding = null;
        
        // getLength is the Content-Length, or -1 when unknown. It only sizes the copy buffer,
        // capped at BUFFER_SIZE: 300 gives a 300-byte buffer, while 5000 or -1 gives 1024.
        bsize = (int) connection.getLength();
        
          // De-chunking comes before the gzip step because chunked transfer coding wraps the
          // already compressed body. Inflating first would feed chunk-size lines into the
          // decompressor. Any Transfer-Encoding containing "chunked", in any letter case, takes
          // this path.
          if ((transferEncoding = connection.getHeaderField("Transfer-Encoding")) != null && 
            transferEncoding.toLowerCase().indexOf("chunked") >= 0)
          buffer = extractAllDataFromChunkedInputStream(input, s_useSlowChunkLogic);
        else
        {
          buffer = bsize > 0 ? new byte[Math.min(bsize, BUFFER_SIZE)] : new byte[BUFFER_SIZE];
          
          int result = 0;
          
          ByteArrayOutputStream bStream = new ByteArrayOutputStream();
          // Stops on the first read returning 0 as well as at end of stream.
          while ((result = input.read(buffer)) > 0) 
          {
            bStream.write(buffer, 0, result);
            bread += result;
          }
          buffer = bStream.toByteArray();
        }
        
        // Inflation runs on the fully buffered body. If it fails, _readFromZipInputStream returns
        // null and the raw bytes are returned unchanged.
        if( (contentEncoding = connection.getHeaderField("Content-Encoding")) != null && 
            contentEncoding.toLowerCase().indexOf("gzip") >= 0)
        {
          InputStream is = new ByteArrayInputStream(buffer);
          try
          {
          //decompress content if the response is gzipped
          byte[] zipBuffer = _readFromZipInputStream(is, bsize);
          
          if(zipBuffer != null)
          {
            buffer = zipBuffer;
              // bread now counts decompressed bytes while bsize still holds the header length, so
              // the two logged figures differ for gzip responses.
              bread = zipBuffer.length;
          }
          }
          finally
          {
            //close the stream
            if(is != null)
              is.close();
          }
        }
      }
      else
        buffer = new byte[0];
    }
    catch (Exception e)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
      {
        Trace.logSevere(Utility.FrameworkLogger, RestTransportLayer.class, "readResponse", "oracle.adfmf.resource.CDCErrorBundle",
                        "ADF-MF-11174",
                        new Object[] { e.getClass().getName() });
        Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class, "readResponse",
                  e.getLocalizedMessage());
      }
      // The failure is logged and rethrown unchanged; the finally block still closes the stream
      // and logs.
      throw e;
    }
    finally
    {
      // Release the resources allocated.
      Utility.closeSilently(input);
      if (doFineLogging)
      {
        String actualResponse = Utility.bytesToString(buffer);
        
        Trace.log(Utility.FrameworkLogger,Level.FINE,getClass(),"readResponse",
                    "Response:\n Code: {0};\n Message: {1};\n Number of bytes read: {2};\n Total bytes available: {3};\n", 
                    new Object[]{new Integer(connection.getResponseCode()),actualResponse,new Integer(bread),new Integer(bsize)});
      }
    
    }

    return buffer;
  }

  /**
     * Fetches the WebService Connection object.
     * 
     * @param underlyingConnection
     * @param requestMethod
     * @param request
     * @return HttpConnection.
     */
    protected HttpConnection getConnection(HttpConnection underlyingConnection, String requestMethod, String request)
      throws IOException
    {
      // A non-empty STS endpoint selects the token-service factory; otherwise the fixed HTTP token
      // client policy is used. The request method is applied later by getHttpConnection, not here.
      String stsEndPoint = getStsEndpoint();
      boolean isStsBased = Utility.isNotEmpty(stsEndPoint);

      if (Utility.FrameworkLogger.isLoggable(Level.INFO))
      {
        Trace.logInfo(Utility.FrameworkLogger, RestTransportLayer.class, "getConnection", "oracle.adfmf.resource.CDCInfoBundle",
                      "ADF-MF-40010");
        Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class, "getConnection",
                  "Processing &#39;{0}&#39; {1} request.", new Object[] { operation, requestMethod });
      }

      HttpConnection conn = null;

      if (isSecureConnection())
      {
        try
        {
          WSClientFactory wsClientFactory = null;

          AuthenticationPlatformImpl ap =
              AuthenticationPlatformUtility.lookupByCredentialStoreKey(getCredStoreKey());
          
          String wsmAssemblyLocation = Utility.getStorageLocations().getWsmAssemblyXmlFileLocation();
          CredentialHandlerWrapper credHandler = new CredentialHandlerWrapper(ap.getCredentialHandler(), this);
          
          if (isStsBased)
          {
            String stsModule = getStsModule();
            String stsAppliesTo = getStsAppliesTo();
            int stsLifeTime = getStsLifeTime();
            
            // new URL throws MalformedURLException, an IOException, so a malformed STS endpoint or
            // appliesTo value ends in the ADF-MF-11018 AdfException below.
            wsClientFactory = new WSClientFactory(wsmAssemblyLocation,
                                                  new InMemoryTokenStorageProvider(),
                                                  new URL(stsEndPoint),
                                                  stsModule,
                                                  new URL(stsAppliesTo),
                                                  stsLifeTime,
                                                  credHandler,
                                                  ap.getManagesCredentials());

            if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
            {
              Trace.log(Utility.FrameworkLogger, Level.FINEST, RestTransportLayer.class, "getConnection",
                        "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40169",
                        new Object[] { wsClientFactory.toString(), wsmAssemblyLocation, stsModule, stsAppliesTo, Integer.valueOf(stsLifeTime) });
            }
          }
          else
          {
            wsClientFactory = new WSClientFactory(credHandler,
                                                  Utility.getStorageLocations().getWsmAssemblyXmlFileLocation(),
                                                  "oracle/wss_http_token_client_policy",
                                                  ap.getManagesCredentials());

            if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
            {
              Trace.log(Utility.FrameworkLogger, Level.FINEST, RestTransportLayer.class, "getConnection",
                        "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40168",
                        new Object[] { wsClientFactory.toString() });
            }
          }

          //factory used by WSClientFactory to open the underlying connection
          ConnectorConnectionFactory connFactory = new ConnectorConnectionFactory();

          if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
          {
            Trace.log(Utility.FrameworkLogger, Level.FINEST, getClass(), "getConnection", "oracle.adfmf.resource.CDCInfoBundle",
                      "ADF-MF-40165",
                      new Object[] { connFactory.toString(), Boolean.toString(false) });
          }

          String connName = this.getConnName();

          // Secured connection.
          conn =
              wsClientFactory.createHttpConnection(connFactory,
                                                   "generic",   // Connector Implementation
                                                   connName,    // Connection Name
                                                   request);    // url
          
          if(Utility.FrameworkLogger.isLoggable(Level.FINEST))
          {
            Trace.log(Utility.FrameworkLogger, Level.FINEST, RestTransportLayer.class, "getConnection", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40171",
                        new Object[]{connName});
            Trace.log(Utility.FrameworkLogger,Level.FINEST, RestTransportLayer.class, "getConnection", 
                        "Created connection from WSClientFactory:{0} for connection name:{1} and request:{2}", 
                        new Object[]{conn, connName, request});
          }
        }
        catch (IOException | XmlPullParserException e)
        {
          if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
          {
            Trace.logSevere(Utility.FrameworkLogger, RestTransportLayer.class, "getConnection", "oracle.adfmf.resource.CDCErrorBundle",
                            "ADF-MF-11018",
                            new Object[] { e.getClass().getName() });
            Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class, "getConnection",
                      "Error with the HTTP connection while processing &#39;&#39;{0}&#39;&#39; - {1}",
                      new Object[] { operation, e.getLocalizedMessage() });
          }

          // Only IOException and XmlPullParserException are wrapped; runtime failures from the
          // authentication lookup pass through.
          throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                 "ADF-MF-11018",
                                 new Object[] { e });
        }
      }
      else
      {
        // Non-secured connection.
        conn = (HttpConnection)Connector.open(request, Connector.READ_WRITE, true);

        if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
        {
          Trace.log(Utility.FrameworkLogger, Level.FINEST, RestTransportLayer.class, "getConnection", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40173",
                      new Object[]{request, Boolean.toString(false)});
        }
      }

      return (conn);
    }

   /**
     * Use {@link #getConnection(HttpConnection, String, String)} instead.
     * 
     * @param underlyingConnection
     * @param requestMethod
     * @param request
     * @param httpHeadersValue
     * @return
     * @throws IOException
     */
    protected HttpConnection getConnection(HttpConnection underlyingConnection, String requestMethod, String request, Object httpHeadersValue)
      throws IOException
    {
      if (Utility.FrameworkLogger.isLoggable(Level.INFO))
      {
        Trace.logInfo(Utility.FrameworkLogger, RestTransportLayer.class, "getConnection", "oracle.adfmf.resource.CDCInfoBundle",
                      "ADF-MF-40010");
        Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class, "getConnection",
                  "Processing &#39;{0}&#39; {1} request.", new Object[] { operation, requestMethod });
      }

      // Headers are not applied here; getHttpConnection sets them after this returns.
      return (getConnection(null, requestMethod, request));
    }

  /**
   * send payload to server
   * @param payload payload to be sent
   */
  protected void sendPayload(HttpConnection connection, String payload) throws Exception
  {
    // An empty or null string gives null bytes, so nothing is written and no output stream is
    // opened.
    byte[] payloadBytes = getPayloadBytes(payload);
    if(payloadBytes != null)
      sendPayload(connection,payloadBytes);
  }
  
  /**
   * The stream is flushed before the finally block closes it, and it is closed even when the write
   * fails.
   */
  private void sendPayload(HttpConnection connection, byte[] payload) throws IOException
  {
    OutputStream out = null;
    boolean doFineLogging = Utility.FrameworkLogger.isLoggable(Level.FINE);
    
    try
    {

      if (doFineLogging)
      {
        Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"sendPayload", "About to write the payload (" +
          (payload != null?payload.length:0) + " bytes) to " + getUrl(connection)); 
      }
      
      out = getOutputStream(connection);
      
      // A null stream is only logged; the caller continues as if the payload had been sent.
      if(out != null)
      {
        // Write the payload to the stream.
        out.write(payload);
        out.flush();
      }
      else
      {
        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
        {
          Trace.logSevere(Utility.FrameworkLogger, RestTransportLayer.class, "sendPayload", "oracle.adfmf.resource.CDCErrorBundle",
                          "ADF-MF-11019");
          Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class, "getConnection",
                    "Error obtaining the output stream with the HTTP connection while processing &#39;&#39;{0}&#39;&#39;",
                    new Object[] { operation });
        }
      }
    }
    catch (IOException e)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
      {
        Trace.logSevere(Utility.FrameworkLogger, RestTransportLayer.class, "sendPayload", "oracle.adfmf.resource.CDCErrorBundle",
                        "ADF-MF-11175");
        Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class, "sendPayload",
                  "Exception while writing payload. Connection:{0}", new Object[] { connection });
      }
      
      if (doFineLogging)
      {
        Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"sendPayload", "ERROR: REST Transport - write - " + e); 
      }
      
      throw e;
    }
    finally
    {
      Utility.closeSilently(out);
    }
  }
 
  /**
   * send payload to server and receive response
   * @param requestMethod HTTP method
   * @param request  request address
   * @param payload  payload
   * @return response bytes
   */
  protected byte[] sendReceive(String requestMethod,
                               String request,
                               String payload,
                               Object httpHeadersValue,
                               int attempt,
                               HttpConnection existingConnection) throws IOException
  {
    return sendReceiveBytes(requestMethod, request, getPayloadBytes(payload), httpHeadersValue, attempt, existingConnection);
  }
  
  /**
   * send payload to server and receive response
   * @param requestMethod HTTP method
   * @param request  request address
   * @param payload  payload
   * @return response bytes
   */
  protected byte[] sendReceiveBytes(String requestMethod,
                                    String request,
                                    byte[] payload,
                                    Object httpHeadersValue,
                                    int attempt,
                                    HttpConnection existingConnection) throws IOException
  {
    // The attempt counter travels through the recursive retries. Starting from 0, a
    // SocketException is retried while attempt is below 3, giving at most four sends before the
    // AdfException.
    int MAX_RETRIES = 3;
    
    byte[] buffer = null; 
    
    HttpConnection connection = null;
    
    String id = "http-transport:REST:" + request;
    Monitor m = null;
    boolean doFineLogging = Utility.FrameworkLogger.isLoggable(Level.FINE);
    
    if (Utility.PerformanceMonitorCaptured.isLoggable(Level.INFO))
    {
      m = MonitorFactory.getInstance().getMonitor("Invoke REST", request, Level.INFO, "WebServices.REST.sendReceiveBytes");
    }
    
    try
    {
      if (m != null)
      {
        m.start();
      }
      
      connection = sendRequestImpl(requestMethod, request, payload, httpHeadersValue, existingConnection);
      
      // A null connection means sendRequestImpl found the user logged out; nothing was sent, so an
      // empty array is returned.
      if (connection == null) 
      {  // user is no longer authenticated, nothing was sent
        return (new byte[0]);
      }
      
      
      ResponseDetails rd = new ResponseDetails();
      // Starts empty so the redirect test below fires only if getInputStream recorded a Location.
      // The method stays the original one unless a 303 replaced it with GET.
      rd.setLocation("");
      rd.setMethod(requestMethod);
    
      buffer = readResponse(connection, rd);
    
      if (doFineLogging)
      {
        Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"sendReceiveBytes", "REST Transport complete for : " + id + "  with " + (buffer != null ? buffer.length : 0) + " bytes."); 
      }
      
      // A redirect resends the same payload to the new location, with the possibly changed method,
      // a fresh connection and the same attempt count.
      if(Utility.isNotEmpty(rd.getLocation()))
      {
       //Fire analytics event to notify redirection to new end point.
        if(_isAnalyticsEnabled())
        {
          Map<String, String> redirectWsPayload = new HashMap<String, String>();
          redirectWsPayload.put("WebServiceCall", "redirectWebServiceCall");
          redirectWsPayload.put("EndPointURL", rd.getLocation());
          AnalyticsUtilitiesInternal.fireAnalytics(Level.INFO, redirectWsPayload, "RESTWebService");
        }
        
        // The observation is recorded here and m cleared, so the finally block does not record
        // this call a second time after the recursive call returns.
        if (m != null)
        {
          m.addObservation();
          m = null;
        }

        // Released before the redirected request opens its own connection; the second close in
        // finally is absorbed by closeSilently.
        close(connection);
        
        //retry the request by setting the new location returned and setting the connection object to null;
        //a request turned into a GET (303) carries no payload
        boolean toGet = GET_METHOD.equals(rd.getMethod()) && !GET_METHOD.equals(requestMethod);
        return( sendReceiveBytes(rd.getMethod(),rd.getLocation(),toGet ? null : payload,httpHeadersValue, attempt,null) );
      }      
    
      if(doFineLogging)
      {
        Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"sendReceiveBytes", "Read " + (buffer != null?buffer.length:0) + " bytes from " + getUrl(connection)); 
      }
    }
    catch (SocketException se)
    {
      StringWriter sw = new StringWriter();
      PrintWriter  pw = new PrintWriter(sw);
      
      if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
      {
        pw.println("SOCKET EXCEPTION for " + request);
        pw.println("  We encountered a socket exception, i.e. the underlying socket was closed");
        pw.println("  by either the web service, VPN client, or anything in between.  Given that we");
        pw.println("  should try one more time to see if this was because we are trying to reuse");
        pw.println("  the existing connection incorrectly.  This could also be a byproduct of the");
        pw.println("  application not configured correctly, i.e. incorrect values in connections.xml");
      
        try
        {
          //get response status and dump exception
          pw.println(" Request Status: " + connection.getResponseCode());
          pw.println(" Stack Trace:");
          
          se.printStackTrace(pw);
        }
        catch (Throwable th) 
        {
        } // probably getResponseCode() call isn't supported.

        Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class, "sendReceiveBytes", sw.toString());
        Utility.closeSilently(pw);
        Utility.closeSilently(sw);
      }
      
      _logErrorAnalyticsMsg(se);
      
      closeSilently(connection);      
   
      // The retry opens a new connection with the same verb.
      if(attempt < MAX_RETRIES)
      {
        attempt++;
        return sendReceiveBytes(requestMethod, request, payload, httpHeadersValue, attempt, null);
      }
      else
      {
        throw new AdfException(se);
      }
    }
    catch (Exception ge)
    {
      StringWriter sw = new StringWriter();
      PrintWriter  pw = new PrintWriter(sw);
   
      pw.println("ERROR: REST Transport - " + ge);
      ge.printStackTrace(pw);
      pw.println("-------------------------");
      
      Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class, "sendReceiveBytes", sw.toString());
      Utility.closeSilently(pw);
      Utility.closeSilently(sw);
      
      _logErrorAnalyticsMsg(ge);
      
      // AdfException instances are rethrown untouched so their message and code survive; anything
      // else is wrapped.
      if(ge instanceof AdfException)
        throw (AdfException)ge;
      else
        throw new AdfException(ge);
    }
    finally
    {
      // Runs on every exit, including after a redirect or retry returned, so this call's
      // connection is always closed.
      if (m != null)
      {
        m.addObservation();
      }    
      close(connection);
    }

    if(doFineLogging)
      Trace.log(Utility.FrameworkLogger, Level.FINE, 
                RestTransportLayer.class,"sendReceiveBytes", 
                "REST Transport complete for : {0}  with {1} bytes.", 
                new Object[]{id,new Integer(buffer != null ? buffer.length : 0)});
    
    // Decodes with the platform default charset, for logging only.
    if(doFineLogging)
      Trace.log(Utility.FrameworkLogger, Level.FINE, 
                RestTransportLayer.class,"sendReceiveBytes", 
                "REST Transport obtained contents: {0}", 
                new Object[]{new String(buffer)});
    
    //Fire analytics event for response received.
    if(_isAnalyticsEnabled())
    {
      Map<String, String> responsePayload = new HashMap<String, String>();
      responsePayload.put("WebServiceCall", "responseReceived");
      AnalyticsUtilitiesInternal.fireAnalytics(Level.INFO, responsePayload, "RESTWebService");
    }
      
    return buffer;
  }
 
  /**
   * Fires analytics error/exception event
   * @param e Exception
   */
  private void _logErrorAnalyticsMsg(Exception e)
  {
    // e.getMessage() may be null; the map stores it as is.
    if(_isAnalyticsEnabled())
    {
      Map<String, String> errPayload = new HashMap<String, String>();
      errPayload.put("ErrorMessage", e.getMessage());
      AnalyticsUtilitiesInternal.fireAnalytics(Level.FINE,
                                               errPayload,
                                               "RESTWebService");
    }
  }
  
  /**
   * Determines whether analytics event generation should be attempted 
   * @return true/false
   */
  private boolean _isAnalyticsEnabled()
  {
    // Can we attempt to generate analytics event.
    if(Utility.AnalyticsLogger.isLoggable(Level.ALL) &&
        isGenerateAnalyticsEvents())
    {
      // True only when the analytics logger accepts Level.ALL and isGenerateAnalyticsEvents is
      // set.
      return true;
    }
    
    return false;
  }
  
  /**
   * send payload to server and receive response
   * @param requestMethod HTTP method
   * @param request  request address
   * @param payload  payload
   * @return the response connection
   */
  protected HttpConnection sendRequestImpl(String requestMethod,
                                           String request,
                                           byte[] payload,
                                           Object httpHeadersValue,
                                           HttpConnection existingConnection) throws IOException
  {
    //Do not go to the server if the user is already logged out
    if ( _logoutIfNotAuthenticated() ) 
    {
      // Returning null tells sendReceiveBytes nothing was sent. No connection is opened and no
      // analytics event fires.
      return null;
    }
    
    HttpConnection connection = null;
    Monitor m = null;
    boolean doFineLogging = Utility.FrameworkLogger.isLoggable(Level.FINE);
    
    if (_isAnalyticsEnabled())
    {
      Map<String, String> startRqstPayload = new HashMap<String, String>();
      startRqstPayload.put("WebServiceCall", "startRequest");
      startRqstPayload.put("EndPointURL", request);
      AnalyticsUtilitiesInternal.fireAnalytics(Level.INFO, startRqstPayload, "RESTWebService");
    }
    
    if (Utility.PerformanceMonitorCaptured.isLoggable(Level.INFO))
    {
      m = MonitorFactory.getInstance().getMonitor("Invoke REST Impl", request, Level.INFO, "WebServices.REST.sendRequestImpl");
    }
    
    try
    {
      if (m != null)
      {
        m.start();
      }
      
      connection = getHttpConnection(existingConnection, requestMethod, request, httpHeadersValue);
      
      if(isSecureConnection())
      {
        String credStoreKey = getCredStoreKey();
        if(SecurityUtil.needsSilentLogin(credStoreKey))
        {
         EmbeddedToNativeRequest.IdmSecurity.loginSilentlySynchronous(credStoreKey);
        }
      }
      
      if(connection.getRequestProperty(ACCEPT_STR) == null)
        connection.setRequestProperty(ACCEPT_STR, "*/*");
      
      if(doFineLogging)
        Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"sendRequestImpl", "Checking to see if we need to send any data to the server."); 
            
      // An empty or null payload opens no output stream, so body-less requests send nothing.
      if(payload != null && payload.length > 0)
      {
        if(doFineLogging)
          Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"sendRequestImpl", "About to send payload.");
        
        sendPayload(connection, payload);
        
        if(_isAnalyticsEnabled())
        {
          Map<String, String> sendRqstPayload = new HashMap<String, String>();
          sendRqstPayload.put("WebServiceCall", "sendRequest");
          sendRqstPayload.put("EndPointURL", request);
          AnalyticsUtilitiesInternal.fireAnalytics(Level.INFO, sendRqstPayload, "RESTWebService");
        }
        if(doFineLogging)
          Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"sendRequestImpl", "Sent payload.");
      }
    }
    catch (IOException | RuntimeException e)
    {
      closeSilently(connection);
      throw e;
    }
    finally
    {
      if (m != null)
      {
        m.addObservation();
      }       
    }
    
    // The response is not read here; the caller reads from the returned connection.
    return connection;
  }
  
  /**
   * Response headers from the previous call are cleared first, so getResponseHeaders never mixes
   * two responses. A non-null existingConnection marks a retry: a new connection is still opened,
   * but the request method is not set on it.
   */
  protected HttpConnection getHttpConnection(HttpConnection existingConnection, String requestMethod, String request, Object httpHeadersValue) throws IOException
  {
      HttpConnection connection = null;    
      
      boolean securityRetry = (existingConnection != null ? true : false);
      boolean doFineLogging = Utility.FrameworkLogger.isLoggable(Level.FINE);
      
      clearResponseHeaders();
      
      connection = getConnection(existingConnection, requestMethod,request, httpHeadersValue);
      
      if(doFineLogging)
        Trace.log(Utility.FrameworkLogger,Level.FINER, this.getClass(),"getHttpConnection", "Got a connection.");

      if (connection == null) 
        throw new AdfException(new IllegalStateException("connection"));
  
      if (doFineLogging)
        Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getHttpConnection", "Established the connection to " + getUrl(connection));
  
      try
      {
        // Custom headers go on before the default Accept, so a caller-supplied Accept survives
        // setHeaderIfUnset. IOExceptions are only logged, but an invalid header map still throws,
        // since AdfException is unchecked.
        setCustomHeaders(connection, httpHeadersValue);
        if(doFineLogging)
          Trace.log(Utility.FrameworkLogger,Level.FINE, 
                    RestTransportLayer.class,"getHttpConnection", 
                    "Setting custom headers complete");
      }
      catch (IOException ioe) 
      { 
        if(doFineLogging)
          Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),
                    "getHttpConnection", "Setting custom header had an exception {0}",
                    new Object[]{ioe});
      }
  
      if (!securityRetry) 
      {
        try { connection.setRequestMethod(requestMethod);
          if(doFineLogging)
          Trace.log(Utility.FrameworkLogger,Level.FINE, 
                    this.getClass(),"getHttpConnection", 
                    "Setting request method complete");
        }
        catch (IOException ioe) 
        { 
          if(doFineLogging)
            Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),
                      "getHttpConnection",
                      "Setting request method had an exception {0}",
                      new Object[]{ioe});
        }
      
      }
      
      try 
      { 
        if(!(this instanceof RestServiceAdapter)) 
          setHeaderIfUnset(connection, ACCEPT_STR, APPLICATION_XML_STR); 
      } 
      catch (IOException ioe) 
      { 
        if(doFineLogging)
          Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),
                    "getHttpConnection", 
                    "Setting the default header had an exception {0}",
                    new Object[]{ioe});
      }
      
    return connection;
  }

  /**
   * Content-Type defaults to XML in UTF-8 only for types other than RestServiceAdapter, and only
   * when the caller set none. It is applied before the output stream is opened.
   */
  protected OutputStream getOutputStream(HttpConnection connection) throws IOException
  {
      OutputStream out = null;

      boolean doFineLogging = Utility.FrameworkLogger.isLoggable(Level.FINE);
      
      try {
        if(!(this instanceof RestServiceAdapter))
        {
      	  setHeaderIfUnset(connection, CONTENT_TYPE_STR,
      	    APPLICATION_XML_MIME_TYPE);
          
          if (Utility.FrameworkLogger.isLoggable(Level.FINER))
            Trace.log(Utility.FrameworkLogger,
                      Level.FINER,
                      RestTransportLayer.class,"getOutputStream","headers are set.");
        }
        
        out = connection.openOutputStream();
        
        if(doFineLogging)
          Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getOutputStream", "OutputStream retrieved.");
        
        return out;
      
    } 
    catch (IOException e) 
      { 
        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
        {
            Trace.logSevere(Utility.FrameworkLogger,
                            RestTransportLayer.class,"getOutputStream",
                            "oracle.adfmf.resource.CDCErrorBundle",
                            "ADF-MF-11172",
                            new Object[]{e.getClass().getName()});
            Trace.log(Utility.FrameworkLogger,Level.FINE, RestTransportLayer.class,
                      "getOutputStream",e.getLocalizedMessage());
        }
        
        throw e;
      }
  }

  /**
   * obtain input stream from connection after sending request
   * @param connection HttpConnection
   * @return InputStream
   */
  protected InputStream getInputStream(HttpConnection connection) throws IOException
  {
    return getInputStream(connection, (Object)null);
  }
  
  /**
   * Returns null without touching the connection when the session check logs the user out.
   */
  protected InputStream getInputStream(HttpConnection connection, Object httpHeadersValue) throws IOException
  {
    if ( _logoutIfNotAuthenticated() )
      return null;
    
    return getFinalInputStream(connection, httpHeadersValue);
  }
  
  /**
   * Follows redirects recursively. Each hop closes the previous connection and reopens with GET
   * and the same headers. A null without a location (204, 205, or logout on redirect) is returned
   * as is.
   */
  protected InputStream getFinalInputStream(HttpConnection connection, Object httpHeadersValue) throws IOException
  {
      ResponseDetails rd = new ResponseDetails();
      InputStream in = getInputStream(connection, rd);
  
      if(in == null && Utility.isNotEmpty(rd.getLocation()))
      {
        //Server is redirecting to a new location
        connection.close();
        
        try
        {
          // assume the redirection is always GET
          connection = getHttpConnection(null, "GET", rd.getLocation(), httpHeadersValue);
        }
        catch (Exception e)
        {
          throw new AdfException(e, "ERROR");
        }
        
        return getFinalInputStream(connection, httpHeadersValue);
      }
  
      return in;
  }
  
  /**
   * obtain input stream from connection after sending request
   * @param connection HttpConnection
   * @param rd in this context, a new location should be returned if it is found in the http response header
   * @return InputStream
   */
  protected InputStream getInputStream(HttpConnection connection, ResponseDetails rd) throws IOException
  {   
    // Returns the body stream only for 200 to 203. Redirects record an absolute Location in rd and
    // return null, and 204/205 return null. A 401 or any other status throws
    // AdfInvocationRuntimeException carrying the status, with any body text as the cause message.
    // rd must be non-null whenever a redirect or 303 can occur.
    String url = getUrl(connection);
    Monitor m = null;
    
    if (Utility.PerformanceMonitorCaptured.isLoggable(Level.INFO))
    {
      m = MonitorFactory.getInstance().getMonitor("getInputStream", url, Level.INFO, "WebServices.REST.getInputStream");
    }
    
    try
    {
      if (m != null)
      {
        m.start();
      }
      
      int status = HttpConnection.HTTP_UNAVAILABLE;
      boolean doFineLogging = Utility.FrameworkLogger.isLoggable(Level.FINE);
      boolean doInfoLogging = Utility.FrameworkLogger.isLoggable(Level.INFO);
      
      if(doFineLogging)
        Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", "Process request response");
      
    try
    {
        //checkResponse
      status = connection.getResponseCode();
        
        if(doFineLogging)
          Trace.log(Utility.FrameworkLogger,Level.FINE, 
                    RestTransportLayer.class,"getInputStream", 
                    "Response code is {0}", 
                    new Object[]{new Integer(status)});  
        
      // Headers and content type are captured before the status is acted on, so they are available
      // even when an exception is thrown below.
      setResponseHeaders(connection);
        
      setResponseContentType(connection.getHeaderField(CONTENT_TYPE_STR));
      
      if(doFineLogging)
        Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", "Request= [{0}] returned a status of {1}", 
                    new Object[]{url, new Integer(status)});  
        if(doInfoLogging)
          Trace.logInfo(Utility.FrameworkLogger,
                        RestTransportLayer.class,
                        "getInputStream",
                        "oracle.adfmf.resource.CDCInfoBundle",
                        "ADF-MF-40011",new Object[]{new Integer(status)});
      }
    catch(CredentialNotFoundException cnfe)
    {
        if(doFineLogging)
          Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", "Server raised the exception {0}, Changing the status to {1} ", 
                    new Object[]{cnfe, Integer.valueOf(HttpConnection.HTTP_UNAUTHORIZED)});
        
      // A missing credential is treated like a server 401, so it takes the logout path below.
      status = HttpConnection.HTTP_UNAUTHORIZED;
    }
      
      // Recorded before the switch so callers can see the status even when an exception follows.
      setStatus(status);

    switch(status)
    {
      case HttpConnection.HTTP_OK:
        break; //no special handling

      case HttpConnection.HTTP_CREATED:
      case HttpConnection.HTTP_NOT_AUTHORITATIVE:
      {
          if(doFineLogging)
            Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", "Server returned status = {0} URL: {1} ", new Object[]{new Integer(status),url});
          break;
      }
      case HttpConnection.HTTP_ACCEPTED:
      {
          if(doFineLogging)
            Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream",getCustomHttpStatusMessage(status));
          break;
      }
      
      case HttpConnection.HTTP_UNAUTHORIZED:  
      {
          String credStoreKey = null; 
          if (isSecureConnection()) 
          {
            credStoreKey = getCredStoreKey();
            
            if(doFineLogging)
              Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", "Unauthorized request. Calling logoutFeature with credStoreKey: {0}. URL: {1}", 
                        new Object[]{credStoreKey, url});  
            
            // Logs the feature out before throwing, for secure connections only.
            AdfmfJavaUtilities.logoutFeature(credStoreKey); 
          } 
          
        InputStream is = null;
          String responseMessage = null;
        
        try
        {
          is = connection.openInputStream(); 

          // Any failure reading the body is swallowed; the cause then carries a null message.
          responseMessage = Utility.bytesToString(Utility.toByteArray(is), "UTF-8");
        }
        catch (Throwable th) {}
        finally
        {
          Utility.closeSilently(is);
        }
        
        AdfInvocationRuntimeException ex = 
            new AdfInvocationRuntimeException(getCustomHttpStatusMessage(status), "ERROR", "WEBSERVICE",status);
        ex.initCause(new AdfException(responseMessage, "ERROR"));
        
        throw ex; 
      }

      default:   //redirects are followed, any other status throws an AdfInvocationRuntimeException
      {
        if(EmbeddedUtility.isHttpRedirect(status))
        {
            // Whether a status counts as a redirect is decided by EmbeddedUtility.isHttpRedirect.
            String locationHeaderFieldValue = connection.getHeaderField(LOCATION);
            
            if( doFineLogging )
                Trace.log(  Utility.FrameworkLogger, Level.FINE, this.getClass(),"getInputStream", 
                            "Server returned status: {0} URL: {1} is redirecting to new location: {2}", 
                            new Object[]{new Integer(status),url, locationHeaderFieldValue});
        
            if( isSecureConnection() )
            {
                String credentialStoreKey = getCredStoreKey();

                //a redirect may lead to the login page when the server session has expired
                AuthenticationPlatformImpl ap = 
                    AuthenticationPlatformUtility.lookupByCredentialStoreKey(credentialStoreKey);
                boolean isAuthenticated = ap.isUserAuthenticated();
                
                // The user is logged out only if both the platform and SecurityUtil report not
                // authenticated. Null is then returned with rd left without a location, so callers
                // see no content rather than a redirect.
                if(!isAuthenticated && !SecurityUtil.isAuthenticated(credentialStoreKey, true).equals("true") )
                {
                    if(doFineLogging)
                        Trace.log(  Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", 
                        "Server returned redirect status and the server session has expired. Redirecting to login page. URL: {0}", 
                                      new Object[]{url});  
                    //Forcing UI to switch to login page. 
                    AdfmfJavaUtilities.logoutFeature(getCredStoreKey());
                    return null;
                }
            }
            
            StringBuilder absoluteLocationHeaderFieldValue = null;

            if( Utility.isNotEmpty( locationHeaderFieldValue ) )
            {
                // Only the protocol prefix test ignores case; the "/" and path tests are exact.
                if( locationHeaderFieldValue.toLowerCase().startsWith( "http://" ) ||
                    locationHeaderFieldValue.toLowerCase().startsWith( "https://" ) )
                {
                    //Location header field includes protocol, use locationHeaderFieldValue as it is.
                    absoluteLocationHeaderFieldValue = new StringBuilder(locationHeaderFieldValue);
                }
                else if( locationHeaderFieldValue.startsWith( "/" ) )
                {
                    //Location header field starts from the root, add server and port from the url
                    absoluteLocationHeaderFieldValue = new StringBuilder( connection.getProtocol() )
                        .append( "://" )
                        .append( connection.getHost() )
                        .append( ":" )
                        .append( connection.getPort() != -1 ? connection.getPort() : new URL( connection.getURL() ).getDefaultPort() )
                        .append( locationHeaderFieldValue );
                }
                else if( Utility.isEmpty( connection.getFile() ) || connection.getFile().equals( "/" ) )
                {
                    //Location header field has only the relative path, and the url path (relative to the end point)
                    //is server root, add protocol, server and port from the url
                    absoluteLocationHeaderFieldValue = new StringBuilder( connection.getProtocol() )
                        .append( "://" )
                        .append( connection.getHost() )
                        .append( ":" )
                        .append( connection.getPort() != -1 ? connection.getPort() : new URL( connection.getURL() ).getDefaultPort() )
                        .append( "/" )
                        .append( locationHeaderFieldValue );
                }
                else
                {
                    //Location header field has only the relative path, and the url path (relative to the end point)
                    //is not server root, add path up to and including last slash from the url
                    absoluteLocationHeaderFieldValue = new StringBuilder( url.substring( 0, url.lastIndexOf( '/' ) + 1 ) )
                        .append( locationHeaderFieldValue );
                }
            }
            
            // 303 See Other: the follow-up request is always a GET.
            if(status == HttpConnection.HTTP_SEE_OTHER)
              rd.setMethod(GET_METHOD);
            if(absoluteLocationHeaderFieldValue == null)
              throw new AdfInvocationRuntimeException(getCustomHttpStatusMessage(status), "ERROR", "WEBSERVICE", status);
            rd.setLocation( absoluteLocationHeaderFieldValue.toString() );
            return null;
        }

        // Not reached: isHttpRedirect above already takes 303.
        if(status == HttpConnection.HTTP_SEE_OTHER)
        {
          if(doFineLogging)
            Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", "Server returned status: {0} URL: {1} is redirecting to new location: {2}", 
                        new Object[]{new Integer(status),url, connection.getHeaderField(LOCATION)});
          
          /* 
           * 303 See other status code:
           * We want the redirection to always use GET method,
           * so set request method explicitly to GET.
           */
          rd.setMethod(GET_METHOD);
          rd.setLocation(connection.getHeaderField(LOCATION));
          return null; 
        }

        // 204 and 205 end here with null and no exception.
        if(!responseHasContent(status))
        {
          if(doFineLogging)
        Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", "Server returned status = {0} URL: {1} ", new Object[]{new Integer(status),url});
          
          return null;
        }
          
          boolean validCustomMessage = false;
        InputStream is = null;
          String responseMessage = null;
          
          try
        {
          is = connection.openInputStream();
          
          try
          {
            byte[] content = null;
            
            //if the error message returned from the response was gzipped then extract contents
            String contentEncoding = connection.getHeaderField("Content-Encoding");
            
            // A gzip error body is inflated first; if that fails, the rest of the stream is read
            // raw.
            if(Utility.isNotEmpty(contentEncoding) && 
              Utility.toLowerCase(contentEncoding).indexOf("gzip") >= 0)
              content = _readFromZipInputStream(is, (int) connection.getLength());

            if(content == null)
            content = Utility.toByteArray(is);

            try
            {
              //Note: if the default character encoding of the server or client is not UTF-8
              //      this string could come out garbled
              responseMessage = Utility.bytesToString(content, "UTF-8");
            }
            catch(Throwable th)
        {
              responseMessage = null;
        
        }
            
            validCustomMessage = Utility.isNotEmpty(responseMessage);
          }
          finally
          {
            if(is != null)
              is.close();
          }
        }
        catch(Exception ioe)
        {
          // A failure while reading the error body puts the exception message in place of the body
          // text.
          responseMessage = ioe.getLocalizedMessage();
        }

        AdfInvocationRuntimeException ex = 
            new AdfInvocationRuntimeException(getCustomHttpStatusMessage(status),"ERROR", "WEBSERVICE",status);
        ex.initCause(new AdfException(responseMessage, "ERROR"));
        
        throw ex;
      }
    }
      
      // Reached only for 200, 201, 202 and 203.
      InputStream in = connection.openInputStream();
      
      if(doFineLogging)
        Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", "InputStream retrieved.");
      
      return in;
    }
    finally
    {
      if (m != null)
      {
        m.addObservation();
      }
    }
  }

  /**
   * close the connection
   * @param connection HttpConnection
   */
  protected void close(HttpConnection connection)
  {
      closeSilently(connection);
    }
    
    protected void clearResponseHeaders()
    {
        m_responseHeaders.clear();
      m_responseMessage = null;
    }

    /**
     * Walks header indexes from 0 until both key and value are null. A null key with a value, such
     * as a status line, is skipped. An accessor that throws counts as null, so two failures at one
     * index end the walk.
     */
    protected void setResponseHeaders( HttpConnection conn ) throws IOException
    {
        clearResponseHeaders();
      m_responseMessage = conn.getResponseMessage();

        String key = null, value = null;
        int    index = -1;

      do
      {
            index++;

            try { key = conn.getHeaderFieldKey( index ); } catch( Throwable th ) { key = null; }
            try { value = conn.getHeaderField( index ); } catch( Throwable th ) { value = null; }
      
            if( key == null )
            {
            if( value == null )
                {
              break;
            }
      
            }
            else
            {
            // Repeated headers are joined with commas in arrival order: Set-Cookie a=1 then b=2
            // gives "a=1,b=2". An empty earlier value is replaced rather than joined.
            if( m_responseHeaders.containsKey( key ) )
        {
                final String PREVIOUS_VALUES_SEPARATOR = ",";
                
                String curValue = m_responseHeaders.get( key );
                
                if( Utility.isNotEmpty( curValue ) )
                {
                    value = curValue + PREVIOUS_VALUES_SEPARATOR + value;
                }
            }
      
              m_responseHeaders.put( key, value );
        }
      
        } while( true );
    }
  
  /**
   * Always returns null so a caller can clear its reference in one assignment; close failures are
   * ignored.
   */
  protected HttpConnection closeSilently(HttpConnection connection)
      {
    if (connection != null)
    {
        try
        {
       connection.close();
    }
    catch (Exception ignore)
        {
      // ignore
          }
    }
    return null;
  }

  public String getResponseMessage()
        {
    return m_responseMessage;
  }
  
  /**
   * Keys are matched without regard to case, as HTTP header names are.
   */
  public String getResponseHeader( String key )
    {
    return m_responseHeaders.get( key );
  }
    
  /**
   * This is the live map, cleared and refilled by the next request on this instance.
   */
  public Map<String,String> getResponseHeaders()
    {
    return m_responseHeaders;
    }
    
  /**
   * A non-empty String is converted by Utility.stringToBytes, and a byte[] is returned as the same
   * array. An empty String or any other type gives null.
   */
  protected byte[] getPayloadBytes(Object payload) 
      {
    if(payload instanceof String)
    {
      String str = (String) payload;
      
      if(Utility.isNotEmpty(str))
        return Utility.stringToBytes(str);
    }
    else if(payload instanceof byte[])
    {
        return (byte[])payload;
    }
    
    return null;
  }
  
  /**
  * Returns the URL that was used in the given HttpConnection object, without
  * any prefix that precedes the first ':' when that prefix is not followed by
  * "://".  This is a utility to simplify logging, etc.
  *
  * @param connection may be null, in which case null is returned.
  *
  * @return may be null if the connection was null, or if nothing follows
  * the first ':'.
  */
  protected static String getUrl(HttpConnection connection)
  {
    if(connection == null)
      return null;

    String url = connection.getURL();
    int protocolEndsAt = url.indexOf("://");
    int delimiterAt = url.indexOf(":");

    if(protocolEndsAt == delimiterAt)
      return url;
    if(url.length() < delimiterAt + 1)
      return null;

    return url.substring(delimiterAt + 1);
    }
    
    /**
  * Reads chunked contents from the passed in InputStream and returns a byte array of
  * unchunked content.
  */
  public static byte[] extractAllDataFromChunkedInputStream(InputStream in, 
                                                            boolean useSlowChunkLogic) throws IOException
  {
    // Calls the per-chunk reader until it reports no more data; the flag fixed at class load picks
    // which reader.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    
    boolean hasMore = true;
    
    while (hasMore)
    {
      if(useSlowChunkLogic)
        hasMore = extractDataFromChunkedInputStreamSlowAndSafe(in, out);
      else
      hasMore = extractDataFromChunkedInputStreamFast(in, out);
    }
    
    return out.toByteArray();
    }

    /**
     * Reads one chunk: hex size, CR LF, that many bytes, CR LF. Returns false at end of stream, on
     * the zero-size last chunk, or after copying the rest of the stream raw when the size line is
     * not plain hex.
     */
    private static boolean extractDataFromChunkedInputStreamFast(InputStream in, 
                                                                 ByteArrayOutputStream out) throws IOException
    {
      ByteArrayOutputStream chunkedHeader = new ByteArrayOutputStream();

      int b = 0;
      
      /*
       * Numeric check as a precaution against binary content,
       * so if junk characters are found, we drain content.
       */
      while((b = in.read()) >= 0 && (b != '\r') && isHexNumeric(b))
      {
        chunkedHeader.write(b);
      }

      // A chunk extension ("1a;x=y") or trailing blanks run to the end of the size line.
      if(chunkedHeader.size() > 0 && (b == ';' || b == ' ' || b == '\t'))
      {
        while((b = in.read()) >= 0 && b != '\r')
          ;
      }

       byte[] chunkSizeBytes = chunkedHeader.toByteArray();

      // No digits and end of stream means the previous chunk was the last one.
      if(chunkSizeBytes.length < 1 && b < 0) // End of stream from prior chunk
        return false;

      int chunkSize = -1;
      if(b == '\r') // End of current chunk header
      {
        try
        {
          String hexStr = Utility.bytesToString(chunkSizeBytes, "UTF-8");
          
          // "1a" parses to 26. Hex values above 7fffffff, or an empty size line, throw
          // NumberFormatException and drop to the raw path.
          chunkSize = Integer.parseInt(hexStr, 16);
          
          if(chunkSize < 0)
            return false;
          else if(chunkSize == 0) // Last chunk of current response; drain trailer
          {
          // Consumes exactly the '\n' and an empty trailer's CR LF; any trailer headers stay in
          // the stream.
          in.read(); // '\n' after chunk size (\r\n<terminal trailer>\r\n)
          in.read(); // '\r' after terminal header
          in.read(); // '\n' after terminal header
          return false;
        }
      }
        /*
         * If unable to parse the chunk size, then assume it's all content.
         */
        catch(NumberFormatException nfe)
        {
        }
      }
      
      /*
       * Not chunked: output all content read so far and the rest of the stream.
       */
      if(chunkSize < 0)
      {
        // The bytes taken as a size line are content, so they are written back before the byte
        // that stopped the scan.
        out.write(chunkSizeBytes);
        
        if(b < 0) // Hex bytes followed by EOF
          return false;
        
        out.write(b); // Non-hex byte or '\r'
        
        byte[] buffer = new byte[BUFFER_SIZE];

        int result = 0;
        while((result = in.read(buffer)) > 0)
          out.write(buffer, 0, result);
        
        return false;
      }
      else // Normal chunked processing otherwise
      {
        in.read(); // '\n' after chunk size
        
        // The buffer is at most BUFFER_SIZE: a 26-byte chunk uses a 26-byte buffer, while a
        // 5000-byte chunk is read in 1024-byte pieces.
        byte[] buffer = new byte[Math.min(chunkSize, BUFFER_SIZE)];
        
        int result = 0; 
        int length = chunkSize;
        // Ends early if the stream ends inside the chunk; the output then holds only what arrived.
        while(length > 0 && (result = in.read(buffer, 0, Math.min(length, buffer.length))) > 0)
        {
          out.write(buffer, 0, result);
          length -= result;
        }

        in.read(); // '\r' after chunk content
        in.read(); // '\n' after chunk content

        return true;
      }
    }

    /**
     * Unlike the fast reader, any byte up to CR counts as size text. An unparsable size copies the
     * rest of the stream raw but returns true; the next call then sees end of stream and returns
     * false.
     */
    private static boolean extractDataFromChunkedInputStreamSlowAndSafe(InputStream in, 
                                                                        ByteArrayOutputStream out) throws IOException
    {
      
      ByteArrayOutputStream headerSink = new ByteArrayOutputStream();
      
      int b = 0;
      
      /* Read chunk header */
      int len = 0;
      while((b = in.read()) >= 0)
      {
        if (b == '\r')
          break;

        headerSink.write(b);
      }
      
      byte[] chunkSizeString = headerSink.toByteArray();
      // An empty size line ends the body, whether it comes from end of stream or a bare CR.
      if(chunkSizeString.length < 1)
      {
        /* End of current stream */
        return false;
      }

      int chunkSize = -1;
      String hexStr = new String(chunkSizeString, "UTF8");
      
      /**
       * Safe chunk processing: If we get an exception parsing the chunk size
       * then we assume the content is not really chunked and we don't need
       * to do any more chunk processing on the current buffer other than
       * to be sure to output the current contents
       */
      try 
      {
        // Zero or a negative size ends the body without consuming the trailer.
        chunkSize = Integer.parseInt(hexStr, 0x10);
        if (chunkSize <= 0)
        {
          /* End of current stream */
          return false;
        }
      }
      catch (NumberFormatException n)
      {
        /* 
         * don't do any more chunk processing, output what we got
         * so far and process the remainder of the current
         * connection as raw content
         */
        out.write(headerSink.toByteArray());
        
        // b is -1 when the size text ran to end of stream, so the CR is written back only if it
        // was actually read.
        if (b == '\r')
          out.write(b);
        
        while((b = in.read()) >= 0)
          out.write(b); 
        
        return true;
      }
      
      /*
       * Read the one line feed character (\n) after the header
       * and before the chunked content begins.
       */
      in.read();

      // Writes all but the last byte inside the loop and that one after it. A size of 3 reads
      // three bytes, breaking on the third, which is then written below.
      while ((b = in.read()) >= 0)
      {
        ++len;

        if (len >= chunkSize)
          break;

        out.write(b);
      }

      // Nothing is left to write when the stream ended inside the chunk.
      if (b >= 0)
        out.write(b);

      /*
       * Read the \r and \n after reading the chunk body. Because
       * chunk and body are separated by "\r\n", the next token should be
       * "\r\n" before next chunk header.
       */
      in.read(); // read \r
      in.read(); // read \n
      
      return true;
    }

    /**
     * Checks if a byte read from the input stream corresponds to a valid hexadecimal digit
     */
    private static boolean isHexNumeric(int b)
    {
      // Accepts 0-9, a-f and A-F only, with no sign or separator characters.
      switch(b)
      {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        case 'a':
        case 'b':
        case 'c':
        case 'd':
        case 'e':
        case 'f':
        case 'A':
        case 'B':
        case 'C':
        case 'D':
        case 'E':
        case 'F':
          return true;
        default:
          return false;
      }
    }
    
    /**
     * Read content from a GZIPInputStream 
     * @param is InputStream
     * @return byte[] contents
     */
    private byte[] _readFromZipInputStream(InputStream is, int bufferSize)
    {
      // bufferSize only sizes the copy buffer, capped at BUFFER_SIZE. Any IOException, including
      // input that is not gzip, gives null so callers can fall back to the raw bytes. Closing the
      // GZIPInputStream also closes the stream it wraps.
      byte[] buffer = null;
      try
      {
        GZIPInputStream gis = new GZIPInputStream(is);

        try
        {

          buffer = bufferSize > 0 ? new byte[Math.min(bufferSize, BUFFER_SIZE)] :
                   new byte[BUFFER_SIZE];
          
          int result = 0;
          
          ByteArrayOutputStream bStream = new ByteArrayOutputStream();
          while ((result = gis.read(buffer)) > 0)
            bStream.write(buffer, 0, result);

          buffer = bStream.toByteArray();
        }
        finally
        {
          if (gis != null)
            gis.close();
        }

      }
      catch (IOException e)
      {
        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
        {
          Trace.logSevere(Utility.FrameworkLogger, RestTransportLayer.class, "_readFromZipInputStream",
                          "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11197");
          Trace.log(Utility.FrameworkLogger, Level.FINE, RestTransportLayer.class, "sendPayload",
                    "Error while reading GZIPInputStream. Contents of the InputStream {0} could not be read.",
                    new Object[] { is });
        }
       
        return null;
      }

      return buffer;
    }

    /**
     * Check is session is alive and return false otherwise
     * @return true if user already logged out and false otherwise
     */
    private boolean _logoutIfNotAuthenticated()
    {
      // Only an IDM platform that does not need silent login is checked. When it is no longer
      // valid, the platform is logged out and true tells the caller to send nothing. Any other
      // platform, an empty key or a non-secure connection gives false.
      if (isSecureConnection())
      {
        String credentialStoreKey = getCredStoreKey();
        
        if (Utility.isNotEmpty(credentialStoreKey))
        {
          AuthenticationPlatformImpl ap = AuthenticationPlatformUtility.lookupByCredentialStoreKey(credentialStoreKey);
          
          if ( (ap instanceof IdmAuthenticationPlatform) 
               && !SecurityUtil.needsSilentLogin(credentialStoreKey) )
          {
            if ( ((IdmAuthenticationPlatform)ap).isValid() )
            {
              return false;
            }
            else
            {
              ap.logout();
              
              if (Utility.FrameworkLogger.isLoggable(Level.INFO))
              {
                Trace.log(Utility.FrameworkLogger, Level.INFO, this.getClass(), "_logoutIfNotAuthenticated",
                          "Unauthorized request. Calling logoutFeature with credStoreKey: {0}.",
                          new Object[]{credentialStoreKey});
              }

              return true;
            }
          }
        }
      }

      return false;
    }

    /**
     * class used to hold response values
     */
    class ResponseDetails
    {
      /**
       * method holds the verb for the follow-up request and is replaced with GET after a 303;
       * location stays unset unless a redirect was seen.
       */
      private String method;
      private String location;
  
      public void setMethod(String method) { this.method = method;  }
      public String getMethod() {   return method; }
      public void setLocation(String location) {  this.location = location; }
      public String getLocation() {  return location;  }
  }
    
    /**
     * <p>Obtain the <b>unchunked</b> response body content from an HttpURLConnection object.<br>This
     * is meant to be an in place replacement of the method getInputStream() in {@link RestTransportLayer}
     * when obtaining the response body content from an HttpURLConnection object.</p>
     * 
     * @param connection is the HttpURLConnection object obtained using openConnection() from a URL object.
     * @return the InputStream associated with the connection.
     * @throws IOException
     */
    InputStream __getInputStreamFromHttpURLConnection(HttpURLConnection connection) throws IOException
    {
      // Passes no custom headers, so redirect reconnections get none either.
      return (__getInputStreamFromHttpURLConnectionWithHeaders(connection, null));        
    }

    /**
     * <p>Obtain the <b>unchunked</b> response body content from an HttpURLConnection object
     * with the desired HTTP Headers.<br>This
     * is meant to be an in place replacement of the method getInputStream() in {@link RestTransportLayer} for
     * when you need to add custom HTTP Headers to be used with an HttpURLConnection object and get the inputStream for it.</p>
     * 
     * @param connection is the HttpURLConnection object obtained using openConnection() from a URL object.
     * @param httpHeadersValue is a Map containing the name/value pairs of the <b>custom</b> HTTP headers.
     * @return
     * @throws IOException
     */
    InputStream __getInputStreamFromHttpURLConnectionWithHeaders(HttpURLConnection connection, Map<String,String> httpHeadersValue) throws IOException
    {
      // Returns null when the session check logs the user out; nothing is read.
      if ( _logoutIfNotAuthenticated() )
      {
        return null;
      }
      
      return __getFinalInputStreamFromHttpURLConnectionWithHeaders(connection, httpHeadersValue);
    }
  
    /**
     * Final coordinator function to get the inputStream of the connection and deal with redirections
     * internally for HttpURLConnection instead of HttpConnection.  This is called by {@link #__getInputStreamFromHttpURLConnectionWithHeaders(HttpURLConnection, Map)}
     * and is made a separate method because the calling to this is recursive in case of multiple levels of redirections and we don't want to do the
     * session check and redirect URL processing on an already fully processed URL.
     * 
     * @param connection is the HttpURLConnection object obtained using openConnection() from a URL object.
     * @param httpHeadersValue is a Map containing the name/value pairs of the <b>custom</b> HTTP headers.
     * @return
     * @throws IOException
     */
    InputStream __getFinalInputStreamFromHttpURLConnectionWithHeaders(HttpURLConnection connection, Object httpHeadersValue) throws IOException
    {
      // Recursion handles chained redirects, so the session check in the calling method runs only
      // once per chain.
      ResponseDetails rd = new ResponseDetails();
      InputStream in = __getInputStreamFromHttpURLConnection(connection, rd);
  
      if(in == null && Utility.isNotEmpty(rd.getLocation()))
      {
        if(Utility.FrameworkLogger.isLoggable(Level.FINE))
          Trace.log(Utility.FrameworkLogger,Level.FINE, 
                    this.getClass(),"getFinalInputStreamFromHttpURLConnectionWithHeaders", 
                    "Server is redirecting:  {0}  ----> {1}", 
                    new Object[]{connection.getURL(), rd.getLocation()});
                
        connection.disconnect();

        // The current HttpURLConnection is wrapped and passed as existingConnection, so
        // getHttpConnection opens a new connection without setting its request method. The result
        // is wrapped back into an HttpURLConnection for the next round.
        try
        {
          // Assume the redirection is always done with GET method.
          HttpConnection oldTypeConnection = getHttpConnection(new HttpConnectionImpl(connection), GET_METHOD, rd.getLocation(), httpHeadersValue);
          
          if(oldTypeConnection instanceof HttpConnection)
          {
            connection = new HttpConnectionAdapter(oldTypeConnection); 
          }
          else
          {
            connection = ((HttpConnectionImpl)oldTypeConnection).getHttpURLConnection();  
          }
        }
        catch (IOException e)
        {
          // Only IOExceptions are wrapped here; an AdfException from header validation passes
          // through.
          throw new AdfException(e, "ERROR");
        }
        
        return __getFinalInputStreamFromHttpURLConnectionWithHeaders(connection, httpHeadersValue);
      }
  
      return in;
    }

    /**
     * Function to get the inputStream of the connection and do some processing on the response headers
     * and status code returned. This is a replacement of {@link #getInputStream(HttpConnection, ResponseDetails)}
     * when we need to use an HttpURLConnection and not just HttpConnection.
     * 
     * @param connection is the HttpURLConnection object obtained using openConnection() from a URL object.
     * @param rd is the ResponseDetails object to store the response when it contains new redirection URL.
     * @return the InputStream of the connection.
     * @throws IOException
     */
    InputStream __getInputStreamFromHttpURLConnection(HttpURLConnection connection, ResponseDetails rd) throws IOException 
    {
      // Same status mapping as getInputStream(HttpConnection, ResponseDetails), using
      // HttpURLConnection accessors.
      int status = HttpURLConnection.HTTP_UNAVAILABLE;
      boolean doFineLogging = Utility.FrameworkLogger.isLoggable(Level.FINE);
      boolean doInfoLogging = Utility.FrameworkLogger.isLoggable(Level.INFO);
      
      String url = null;
      
      if(doFineLogging)
        Trace.log(Utility.FrameworkLogger,Level.FINE, getClass(),"getInputStream", "Process request response");

      try
      {
        status = connection.getResponseCode();
                
        // url is only set after getResponseCode succeeds. On CredentialNotFoundException it stays
        // null, and the 401 path below uses it only for logging.
        url = getUrl(new HttpConnectionImpl(connection));
        if(doFineLogging)
          Trace.log(Utility.FrameworkLogger,Level.FINE, 
                    RestTransportLayer.class,"getInputStream", 
                    "Response code is {0}", 
                    new Object[]{new Integer(status)});  
        
        __setResponseHeadersFromHttpURLConnection(connection);
          
        this.setResponseContentType(connection.getHeaderField(CONTENT_TYPE_STR));
        
        if(doFineLogging)
          Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", "Request= [{0}] returned a status of {1}", 
                      new Object[]{url, new Integer(status)});  
        
        if(doInfoLogging)
          Trace.logInfo(Utility.FrameworkLogger,
                        RestTransportLayer.class,
                        "getInputStream",
                        "oracle.adfmf.resource.CDCInfoBundle",
                        "ADF-MF-40011",new Object[]{new Integer(status)});
      }
      catch(CredentialNotFoundException cnfe)
      {
        if(doFineLogging)
          Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", "Server raised the exception {0}, Changing the status to {1} ", 
                    new Object[]{cnfe, Integer.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED)});
        
        status = HttpURLConnection.HTTP_UNAUTHORIZED;
      }
        
      setStatus(status);

      switch(status)
      {
        case HttpURLConnection.HTTP_OK:
          break; //no special handling

        case HttpURLConnection.HTTP_CREATED:
        case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
        {
          if(doFineLogging)
            Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", "Server returned status = {0} URL: {1} ", new Object[]{new Integer(status),url});
          break;
        }
        case HttpURLConnection.HTTP_ACCEPTED:
        {
          if(doFineLogging)
            Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream",getCustomHttpStatusMessage(status));
          break;
        }
        
        case HttpURLConnection.HTTP_UNAUTHORIZED:
        {
          String credStoreKey = null; 
          if (isSecureConnection()) 
          {
            credStoreKey = getCredStoreKey();
          
            if(doFineLogging)
              Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", "Unauthorized request. Calling logoutFeature with credStoreKey: {0}. URL: {1}", 
                          new Object[]{credStoreKey, url});  
          
            AdfmfJavaUtilities.logoutFeature(credStoreKey); 
          } 

          String responseMessage = null;
          
          try
          {
            InputStream is = connection.getErrorStream(); // the body of an error status
            if (is == null)
              is = new ByteArrayInputStream(new byte[0]); 

            try
            {
              responseMessage = Utility.bytesToString(Utility.toByteArray(is), "UTF-8");
            }
            finally
            {
              if(is != null)
                is.close();
            }
          }
          catch (IOException th) {}
          
          AdfInvocationRuntimeException ex = 
              new AdfInvocationRuntimeException(getCustomHttpStatusMessage(status),"ERROR", "WEBSERVICE",status);
          ex.initCause(new AdfException(responseMessage, "ERROR"));
          
          throw ex; 
        }

        default:
        {
          if(EmbeddedUtility.isHttpRedirect(status))
          {
            String locationHeaderFieldValue = connection.getHeaderField(LOCATION);

            if(doFineLogging)
              Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", 
                        "Server returned status: {0} URL: {1} is redirecting to new location: {2}", 
                        new Object[]{new Integer(status),url, locationHeaderFieldValue});

            if(isSecureConnection())
            {
              String credentialStoreKey = getCredStoreKey();

              //a redirect may lead to the login page when the server session has expired
              AuthenticationPlatformImpl ap = 
                  AuthenticationPlatformUtility.lookupByCredentialStoreKey(credentialStoreKey);
              boolean isAuthenticated = ap.isUserAuthenticated();

              if(!isAuthenticated && !SecurityUtil.isAuthenticated(credentialStoreKey, true).equals("true"))
              {
                if(doFineLogging)
                  Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", 
                            "Server returned redirect status and the server session has expired. Redirecting to login page. URL: {0}", 
                            new Object[]{url});
                //Forcing UI to switch to login page.
                AdfmfJavaUtilities.logoutFeature(getCredStoreKey());
                return null;
              }
            }

            // Same resolution as the HttpConnection variant, but host, port and path come from
            // connection.getURL().
            StringBuilder absoluteLocationHeaderFieldValue = null;

            if(Utility.isNotEmpty(locationHeaderFieldValue))
            {
              if(locationHeaderFieldValue.toLowerCase().startsWith("http://") ||
                 locationHeaderFieldValue.toLowerCase().startsWith("https://"))
              {
                //Location header field includes protocol, use locationHeaderFieldValue as it is.
                absoluteLocationHeaderFieldValue = new StringBuilder(locationHeaderFieldValue);
              }
              else if(locationHeaderFieldValue.startsWith("/"))
              {
                //Location header field starts from the root, add server and port from the url
                absoluteLocationHeaderFieldValue = new StringBuilder(connection.getURL().getProtocol())
                    .append("://")
                    .append(connection.getURL().getHost())
                    .append(":")
                    .append(connection.getURL().getPort() != -1 ? connection.getURL().getPort() : connection.getURL().getDefaultPort())
                    .append(locationHeaderFieldValue);
              }
              else if(Utility.isEmpty(connection.getURL().getFile()) || connection.getURL().getFile().equals("/"))
              {
                //Location header field has only the relative path and the url path is server root
                absoluteLocationHeaderFieldValue = new StringBuilder(connection.getURL().getProtocol())
                    .append("://")
                    .append(connection.getURL().getHost())
                    .append(":")
                    .append(connection.getURL().getPort() != -1 ? connection.getURL().getPort() : connection.getURL().getDefaultPort())
                    .append("/")
                    .append(locationHeaderFieldValue);
              }
              else
              {
                //Location header field has only the relative path and the url path is not server root
                absoluteLocationHeaderFieldValue = new StringBuilder(url.substring(0, url.lastIndexOf('/') + 1))
                    .append(locationHeaderFieldValue);
              }
            }

            if(absoluteLocationHeaderFieldValue == null)
              throw new AdfInvocationRuntimeException(getCustomHttpStatusMessage(status), "ERROR", "WEBSERVICE", status);
            rd.setLocation(absoluteLocationHeaderFieldValue.toString());
            return null;
          }

          if(status == HttpURLConnection.HTTP_SEE_OTHER)
          {
            if(doFineLogging)
              Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", "Server returned status: {0} URL: {1} is redirecting to new location: {2}", 
                          new Object[]{new Integer(status),url, connection.getHeaderField(LOCATION)});
              
            /* 
             * 303 See other status code:
             * We want the redirection to always use GET method,
             * so set request method explicitly to GET.
             */
            rd.setMethod(GET_METHOD);
            rd.setLocation(connection.getHeaderField(LOCATION));
            
            return null; 
          }

          if(!responseHasContent(status))
          {
            if(doFineLogging)
              Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", 
                        "Server returned status = {0} URL: {1} ", 
                        new Object[]{new Integer(status),url});
            
            return null;
          }
            
          boolean validCustomMessage = false;
          String responseMessage = null;
          
          try
          {
            InputStream is = connection.getErrorStream(); // the body of an error status
            if (is == null)
              is = new ByteArrayInputStream(new byte[0]);
          
            try
            {
              byte[] content = null;
            
              //if the error message returned from the response was gzipped then extract contents
              String contentEncoding = connection.getHeaderField("Content-Encoding");

              if(Utility.isNotEmpty(contentEncoding) && 
                 Utility.toLowerCase(contentEncoding).indexOf("gzip") >= 0)
              {
                // getContentLength of a gzip body is the compressed size and only sizes the copy
                // buffer.
                content = _readFromZipInputStream(is, connection.getContentLength());
              }

              if(content == null)
              {
                content = Utility.toByteArray(is);
              }

              responseMessage = Utility.bytesToString(content, "UTF-8");
              validCustomMessage = Utility.isNotEmpty(responseMessage);
            }
            finally
            {
              if(is != null)
                is.close();
            }
          }
          catch(IOException ioe)
          {
            responseMessage = ioe.getLocalizedMessage();
          }
          
          AdfInvocationRuntimeException ex = 
              new AdfInvocationRuntimeException(getCustomHttpStatusMessage(status),"ERROR", "WEBSERVICE",status);
          ex.initCause(new AdfException(responseMessage, "ERROR"));
          
          throw ex;
        }
      }

      InputStream in = connection.getInputStream();
      
      if(doFineLogging)
        Trace.log(Utility.FrameworkLogger,Level.FINE, this.getClass(),"getInputStream", "InputStream retrieved.");

      return in;
    }
  
    /**
     * <p>Helper used to get all the headers fields and field values from a given connection,
     * also, we set the response message.</p>
     *    
     * @param conn is the HttpURLConnection object obtained using openConnection() from a URL object.
     * @throws IOException may have originated from a failed getResponseMessage() call.
     */
    void __setResponseHeadersFromHttpURLConnection( HttpURLConnection conn ) throws IOException
    {
      // Unlike setResponseHeaders, accessor exceptions are not caught here and propagate to the
      // caller.
      clearResponseHeaders();
      
      m_responseMessage = conn.getResponseMessage();
  
      String key = null, value = null;
      int    index = -1;
  
      do
      {
        index++;
        
        key = conn.getHeaderFieldKey( index );
        value = conn.getHeaderField( index );
  
        // For HttpURLConnection, index 0 is usually the status line with a null key; it is
        // skipped, not taken as the end.
        if( key == null )
        {
          if( value == null ) break;
        }
        else
        {
          if( m_responseHeaders.containsKey( key ) )
          {
            final String PREVIOUS_VALUES_SEPARATOR = ",";
            
            String curValue = m_responseHeaders.get( key );
            
            if( Utility.isNotEmpty( curValue ) )
            {
              value = curValue + PREVIOUS_VALUES_SEPARATOR + value;
            }
          }
          
          m_responseHeaders.put( key, value );
        }
        
      } while( true );
    }
}
