/*
 * Runs one REST call: it builds a request URL from the connection endpoint and a source path,
 * sends it through the inherited transport, and turns the reply into a GenericVirtualType result.
 * The constructor loads the endpoint, source, HTTP method, parameters and header definition.
 * invoke checks the method and pulls the headers value out of the caller's map. It then copies the
 * remaining entries into the request parameters and calls invokeHttpRequestRaw, which assembles
 * the URL, query string and payload, records the request and sends it. An empty reply is accepted
 * or rejected by status code; any other reply is parsed as XML into a single attribute of the
 * result. m_lastRequestUrl is shared with createResult for the cache refresh time, and query
 * providers are used for the next request only.
 */
package oracle.adfmf.dc.ws.rest;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.microedition.io.HttpConnection;

import oracle.adfmf.dc.JavaBeanObject;
import oracle.adfmf.dc.VirtualJavaBeanObject;
import oracle.adfmf.dc.query.QueryProvider;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.exception.AdfInvocationRuntimeException;
import oracle.adfmf.framework.internal.TestTransportInfoInternal;
import oracle.adfmf.metadata.bean.AccessorAttributeDefinition;
import oracle.adfmf.metadata.bean.JavaBeanDefinition;
import oracle.adfmf.metadata.bean.MethodAccessorDefinition;
import oracle.adfmf.metadata.bean.cache.SchemaAny;
import oracle.adfmf.metadata.cache.MetaDataFrameworkManager;
import oracle.adfmf.metadata.dcx.HttpHeadersDefinition;
import oracle.adfmf.metadata.dcx.rest.RestDefinitionDefinition;
import oracle.adfmf.metadata.dcx.rest.RestParametersDefinition;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.GenericVirtualType;
import oracle.adfmf.util.URLQueryUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

public class RestWebServiceOperation
  extends RestTransportLayer
{
  /**
   * Method names are compared case-insensitively, and only PUT and POST requests get a payload
   * from getPayload.
   */
  protected static final String PUT = "PUT";
  
  protected static final String GET = "GET";
  
  protected static final String PATCH = "PATCH";
  
  protected static final String POST = "POST";
  
  protected static final String DELETE = "DELETE";

  // custom property holding the target namespace of an xsd type
  protected static final String TARGET_NAMESPACE = "targetNamespace";
  
  private static final String SLASH = "/";
  private static final char CH_SLASH = '/';
  /**
   * Delimits ##name## placeholders in the source path, which substituteParamValue replaces with
   * parameter values.
   */
  private static final String DOUBLE_HASH = "##";  
  
  /**
   * Path relative to the endpoint, possibly holding ##name## placeholders; makeRequest strips its
   * leading slashes before joining.
   */
  private String m_source;
  /**
   * Stays empty when only the three-argument constructor is used, and an empty name fails
   * isHttpMethodSupported, so invoke would throw until setHttpMethod is called.
   */
  private String m_httpMethod;

  /**
   * When set, its parameter name picks the call parameter whose value is sent as HTTP headers
   * instead of as a request parameter.
   */
  private HttpHeadersDefinition m_httpHeaders;

  /**
   * A HashSet, so the order in which providers append query parameters is not defined; it is
   * cleared after every request, so providers must be added again before each invoke.
   */
  private HashSet m_queryProviders = new HashSet();
  
  /**
   * Set just before sending, so it holds the URL even when the send then fails; createResult uses
   * it to look up the cache refresh time.
   */
  private String m_lastRequestUrl = null;
  
  public RestWebServiceOperation(String namespace, String connName, String op)
  {
    super(namespace, connName, op);
    m_source = "";
    m_httpMethod = "";
    m_httpHeaders = null;
  }
  
  /**
   * The definition's name is passed on as the connection name that loadConnectionInformation then
   * looks up; parameters and headers are set only when the definition has them.
   */
  public RestWebServiceOperation(RestDefinitionDefinition restDefDef, 
    String operation)
  {
    this("", restDefDef.getName(), operation);
    loadConnectionInformation();
    setSource(restDefDef.getSource());
    setHttpMethod(restDefDef.getHttpMethod());
    RestParametersDefinition restParamsDef = restDefDef.getParametersDef();
    if (null != restParamsDef)
    {
      setParameters(restParamsDef.getParameters());   
    }
    
    HttpHeadersDefinition httpHeaders = restDefDef.getHttpHeadersDef();
    if (httpHeaders != null) 
    {
      setHttpHeadersDef(httpHeaders);
    }
  }
  
  /**
   * Removes the entry from the caller's map, so invoke's later copy of the map no longer sees it;
   * returns null when no header definition or no parameter name is configured.
   */
  protected Object getHttpHeadersValue(Map params)
  {  
    String expr = null;
    HttpHeadersDefinition def = getHttpHeadersDef();
    if (def == null)
      return expr;
    String paramName = def.getParamName();
    if (Utility.isEmpty(paramName))
      return expr;
    Object value = params.remove(paramName);
    return value;  
  }
  
  protected void setHttpHeadersDef(HttpHeadersDefinition httpHeaders)
  {
    m_httpHeaders = httpHeaders;
  }

  protected HttpHeadersDefinition getHttpHeadersDef()
  {
    return m_httpHeaders;
  }
  
  protected void setSource(String src)
  {
    m_source = src;
  }

  protected String getSource()
  {
    return m_source;
  }
  
  protected void setHttpMethod(String httpMethod)
  { 
    // An empty method name falls back to GET.
    m_httpMethod = 
       !Utility.isEmpty(httpMethod) ? httpMethod : GET;
  }
  
  protected String getHttpMethod()
  { 
    return m_httpMethod;
  }
 
  protected boolean isHttpMethodSupported()
  {
    // Only these four pass; any other name, PATCH included, makes invoke log ADF-MF-11055 and
    // throw.
    return m_httpMethod.equalsIgnoreCase(PUT)||
           m_httpMethod.equalsIgnoreCase(GET)||
           m_httpMethod.equalsIgnoreCase(POST)||
           m_httpMethod.equalsIgnoreCase(DELETE);
  }
  
  // Replaces each ##name## in the string with the value of the parameter "name".
  private static String substituteParamValue(String inStr, Map params)
  {
    String retVal = inStr;
    if ( (null == params) || (null == inStr) )
      return retVal;
    int first = -1;
    int second = -1;
    while (true)
    {
      // Each pass rewrites one placeholder and searches again from the start, e.g. "a/##id##/b"
      // with id=7: first=2, second=6, name "id", result "a/7/b".
      first = retVal.indexOf(DOUBLE_HASH,0);
      if (-1 == first)
        return retVal;
      second = retVal.indexOf(DOUBLE_HASH, first + 1);
      // A lone "##" with no closing pair is left as it is.
      if (-1 == second)
        return retVal;
      String paramName = retVal.substring(first + 2, second);
      StringBuilder strNewTextBuff = new StringBuilder(retVal.substring(0, first));
      Object paramVal = params.get(paramName);
      // A parameter missing from the map removes the placeholder entirely, so "a/##x##/b" becomes
      // "a//b".
      if (null != paramVal)
        strNewTextBuff.append(paramVal);
      strNewTextBuff.append(retVal.substring(second + 2, retVal.length()));
      retVal = strNewTextBuff.toString();
    }
  }
  
  private void loadConnectionInformation()
  {
    String connName = getName();   
    XmlAnyDefinition urlConnDef = getConnectionDefinition(connName);

    // Without a connection definition or a non-empty url attribute, only a severe log is written
    // and the endpoint stays unset.
    if (null != urlConnDef)
    {
      //url attr contains endpoint
      String endPoint = (String)urlConnDef.getAttributeValue("url");
      if(Utility.isNotEmpty(endPoint))
      {
        setEndPoint(endPoint);
        return;
      }
    }
    
    if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
    {
      Trace.logSevere(Utility.FrameworkLogger,
                      RestWebServiceOperation.class,
                      "loadConnectionInformation",
                      "oracle.adfmf.resource.CDCErrorBundle",
                      "ADF-MF-11166",
                      new Object[] { connName });
    }
  }

  @Override
  public Object invoke(String method, Map params)
    throws Exception
  {
    String response = null;
    // The method is checked before anything else, so an unsupported method never touches params or
    // the network.
    if( !isHttpMethodSupported() )
    {
      if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
      {
        Trace.logSevere(Utility.FrameworkLogger,
                        RestWebServiceOperation.class,
                        "invoke",
                        "oracle.adfmf.resource.CDCErrorBundle",
                        "ADF-MF-11055",
                        new Object[] { getHttpMethod() });
      }
        
      throw new AdfException("ERROR",
                             "oracle.adfmf.resource.CDCErrorBundle",
                             "ADF-MF-11055",
                             new Object[] { getHttpMethod() });
    } 
    
    // This must run before the copy loop so that the headers value is not also stored as a request
    // parameter.
    Object httpHeadersValue = getHttpHeadersValue(params);
    
    Set paramsSet = params.keySet();
    Iterator i = paramsSet.iterator();
    while (i.hasNext())
    {
      // Every remaining entry is stored with setParameter; these values feed placeholder
      // substitution in makeRequest and the PUT or POST payload.
      String key = (String) i.next();
      Object value =  params.get(key);
      setParameter(key, value);
    } 

    try
    {
      byte[] responseByteArr = invokeHttpRequestRaw(httpHeadersValue);
      // Binary replies are returned as raw bytes, with no status check and no result object.
      if (isReturnBinary())
      {
        // Store the last response so we can retrieve it later.
        TestTransportInfoInternal.setLastResponse(responseByteArr);          
        return responseByteArr;
      }
      else
      {
        response = Utility.bytesToString(responseByteArr);      
        //Store the last response so we can retrieve it later.
        TestTransportInfoInternal.setLastResponse(response);  
      }
    }
    catch(Exception ex)
    {
      // Any send or read failure is rethrown wrapped with the current status, after being recorded
      // as the last response.
      Exception e =
        new AdfInvocationRuntimeException(ex, "ERROR", "WEBSERVICE", getStatus());                   
      // Store the last response so we can retrieve it later.
      TestTransportInfoInternal.setLastResponse(e);
      throw e; 
    }

    int statusCode = getStatus();    
    if (Utility.isEmpty(response))
    {
      // An empty response is accepted for 200, 204 and 205; for any other
      // status it is wrapped in an AdfInvocationRuntimeException with the
      // HTTP status.
      if ((statusCode == 204) ||
          (statusCode == 205) || 
          (statusCode == 200))
      {
        // The empty-reply result has no namespace or name but still gets the cache refresh time
        // from createResult.
        return createResult(null, null);        
      }
      else
      {
       AdfException ex = new AdfException("ERROR",
                                          "oracle.adfmf.resource.CDCErrorBundle",
                                          "ADF-MF-11098",
                                          null);
        throw new AdfInvocationRuntimeException(ex, "ERROR", "WEBSERVICE", statusCode);
      }
    }
    
    // Find the return jbd.
    JavaBeanDefinition jbd = 
        MetaDataFrameworkManager.getInstance().getJavaBeanDefinitionByName(returnType);
    // Fails with ADF-MF-11056 when the method's metadata cannot be found.
    String targetNamespace = getTargetNamespace(jbd, method);
    // Stored in the inherited result field, which defineReturnValue later casts to
    // GenericVirtualType and fills.
    result = createResult(targetNamespace, returnNodeName);
        
    // Subclasses can override processResponse to parse formats other than XML.
    RestResponseWrapper wrappedResponse = processResponse(response);      
    populateResult(targetNamespace, jbd, wrappedResponse);
    return result;
  }
  
  protected void populateResult(String targetNamespace, JavaBeanDefinition jbd, RestResponseWrapper wrappedResponse)
  {
    defineReturnValue(targetNamespace, jbd, wrappedResponse);
  }
  
  protected String getTargetNamespace(JavaBeanDefinition jbd, String method)
  {
    // Look up the target namespace of the xsd type which represents the
    // response, via the method's bean definition and its first attribute.
    
    JavaBeanDefinition jbdParent = 
      MetaDataFrameworkManager.getInstance().getJavaBeanDefinitionByName(jbd.getPackage());
      
    MethodAccessorDefinition mad = jbdParent.getMethodAccessorDefinition(method);
    
    if (mad == null)
    {
      throw new AdfException("ERROR",
                             "oracle.adfmf.resource.CDCErrorBundle",
                             "ADF-MF-11056",
                             new Object[] { method });
    }  
    
    String madBeanClass = mad.getBeanClass();  
         
    JavaBeanDefinition jbdParamsDef = 
      MetaDataFrameworkManager.getInstance().getJavaBeanDefinitionByName(madBeanClass);
    
    List ads = jbdParamsDef.getAttributeDefinitions();        
    boolean isAttribute = (ads != null && !ads.isEmpty());
    
    List aads = jbdParamsDef.getAccessorAttributeDefinitions();
    boolean isAccessorAttribute = (aads != null && !aads.isEmpty());
 
    XmlAnyDefinition childAttrDef;
         
    // The first accessor attribute is preferred over the first plain attribute; a bean with
    // neither raises ADF-MF-11056.
    if (isAccessorAttribute)
    {
      childAttrDef = (XmlAnyDefinition) aads.get(0);
    }
    else 
    if (isAttribute)
    { 
      childAttrDef = (XmlAnyDefinition) ads.get(0);
    }
    else
    {
      throw new AdfException("ERROR",
                             "oracle.adfmf.resource.CDCErrorBundle",
                             "ADF-MF-11056",
                             new Object[] { madBeanClass });
    }
    
    return RestGenericType.getTargetNamespace(childAttrDef);   
  }
  
  protected Object createResult(String namespace, String name)
  {    
    GenericType result = new GenericVirtualType(namespace, name);
    // Before any request has been sent the URL is null and no refresh time is set.
    if (Utility.isNotEmpty(m_lastRequestUrl))
     result.setLastCacheRefreshTime(AdfmfJavaUtilities.getLastCacheRefreshTime(m_lastRequestUrl));
    return result;
  }

  private void defineReturnValue(String targetNamespace, JavaBeanDefinition jbd, RestResponseWrapper wrappedResponse)
  {
    // The whole response becomes one attribute named returnNodeName, typed by the class of the
    // created RestGenericType.
    RestGenericType rgt = 
      RestGenericType.create(targetNamespace, returnNodeName, wrappedResponse, jbd);
    ((GenericVirtualType)result).defineAttribute(targetNamespace, returnNodeName, rgt.getClass(), rgt);
  }
  
  private RestResponseWrapper processResponseAsXml(String response)
  {    
    ByteArrayInputStream is = new ByteArrayInputStream(Utility.stringToBytes(response));
    // returnNodeName is passed to the XML loader, and the parsed tree is wrapped in SchemaAny
    // before being wrapped again for RestGenericType.
    XmlAnyDefinition anyResponse =
      XmlAnyDefinition.loadXmlFromStream("REST response", is, returnNodeName);      
    anyResponse = new SchemaAny(anyResponse);
    return RestResponseWrapper.create(anyResponse);
  }
  
  // The default is to process all responses as XML.
  protected RestResponseWrapper processResponse(String response)
  {
    RestResponseWrapper responseWrapper = null;

    // A null response yields a null wrapper; invoke itself only calls this with a non-empty
    // response.
    if (response != null)
    {
      responseWrapper = processResponseAsXml(response);
    }

    return responseWrapper;
  }

  protected String getLastRequestUrl()
  {
    return m_lastRequestUrl;
  }

  private byte[] invokeHttpRequestRaw(Object httpHeadersValue) throws Exception
  {
    // Assemble the request URL.
    String request = makeRequest();    
    // Query parameters are appended after placeholder substitution, so provider values are not
    // scanned for ##name##.
    request	= appendQueryString(request);
    
    // Connect to the service.
    byte[] response = null;
    Object payload = null;    
    String requestMechanism = getHttpMethod();      
    //Payload only needs to be set in case of the PUT and POST method
    if (requestMechanism.equalsIgnoreCase(PUT)||requestMechanism.equalsIgnoreCase(POST))
    {
      payload = getPayload(getParameters());
    }
    
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger,
                Level.FINE,
                RestWebServiceOperation.class,
                "invokeHttpRequest",
                "Request: Mechanism: {0}; URL: {1}; Payload: {2}",
                new Object[] { requestMechanism, request, payload });
    }

    // Store the last request so we can retrieve it later.
    TestTransportInfoInternal.setLastRequest(request, payload);

    // Recorded before sending so createResult can key the cache refresh time on this exact URL.
    m_lastRequestUrl = request;
    try
    {
      response = sendReceiveBytes(requestMechanism, request, getPayloadBytes(payload), httpHeadersValue, 0, (HttpConnection)null);
    }
    finally
    {
      payload = null;
      request = null;  
      // Runs even when sending fails, so query providers never carry over to another request.
      m_queryProviders.clear();
    }  
    
    return response;
  }    

  protected String makeRequest()
  {
    // Drop a trailing '/' from the endpoint and leading '/' from the source;
    // the two are joined with a single '/'.
    String endPoint = getEndpoint();
    if (endPoint.endsWith(SLASH))
    {
      endPoint = endPoint.substring(0, endPoint.lastIndexOf('/'));
    }

    String source = getSource();
    // An empty source, or one made only of slashes, yields the endpoint followed by a single "/".
    while(Utility.isNotEmpty(source) && source.charAt(0) == CH_SLASH)
    {
      if(source.length() > 1) 
        source = source.substring(1);
      else 
        source = "";
    }
    
    // Substitution runs after the slashes are stripped, so a value that starts with "/" is kept.
    source = substituteParamValue(source, getParameters());   

   String requestUrl = endPoint + SLASH + source;
    return requestUrl;
  }
  
  /**
   * The default payload is XML; subclasses override this for other formats.
   */
  protected Object getPayload(HashMap params)
  {  
   //To override the default behavior , override getPayload 
   //from the custom ws implementation(Filter support, Json support, etc)
    return getXMLPayload(params); 
  }
  
  /**
   * Concatenates the XML of every VirtualJavaBeanObject parameter, using the key as the element
   * name; other value types are skipped, the order follows the HashMap, and no such parameters
   * gives an empty string.
   */
  private String getXMLPayload(HashMap params)
  {
    String payloadStr = "";  
    Set keys = params.keySet();
    Iterator k = keys.iterator();
    while (k.hasNext()) 
    {
      String key = (String)k.next();
      if (Utility.isNotEmpty(key))
      {
        Object value =  params.get(key);
        if (value instanceof VirtualJavaBeanObject) 
        {
          String xmlns = getInputNamespace(key);            
          payloadStr += ((VirtualJavaBeanObject)value).toXML(key, xmlns);         
        }
      }
    }
       
    return payloadStr;
  }
  
  /**
   * Reads the targetNamespace custom property of the input bean's accessor attribute named by key;
   * gives null when there is no bean input, definition or matching accessor.
   */
  private String getInputNamespace(String key)
  {     
    String inputNamespace = null;
    Object inputObject = getInputObject();
    
    if (inputObject instanceof JavaBeanObject)
    {      
      JavaBeanDefinition jbd = ((JavaBeanObject) inputObject).getDefinition();
      if (jbd != null)
      {      
        AccessorAttributeDefinition aad = jbd.getAccessorAttributeDefinition(key);
        if (aad != null)
        {
          inputNamespace = aad.getCustomPropertyValue(TARGET_NAMESPACE);
        }  
      }      
    }
       
    return inputNamespace;
  }  
  
  public void addQueryProvider(QueryProvider queryProvider)
  {
    // A provider equal to one already held is not added twice.
    if(!m_queryProviders.contains(queryProvider))
    {
      m_queryProviders.add(queryProvider);
    }
  }
  
  public boolean removeQueryProvider(QueryProvider queryProvider)
  {
    return m_queryProviders.remove(queryProvider);
  }

  /**
   * For each provider, its parameters are appended in index order from 0 to
   * getQueryParameterCount() - 1.
   */
  private String appendQueryString(String requestUrl)
  {
    Iterator i = m_queryProviders.iterator();
    while(i.hasNext())
    {
      QueryProvider provider = (QueryProvider)i.next();
      int count = provider.getQueryParameterCount();
      for(int j = 0; j < count; j++)
      {
        requestUrl = URLQueryUtil.appendQueryParameter(requestUrl, provider.getQueryParameterName(j), provider.getQueryParameterValue(j));
        }
    }
    return requestUrl;
  }

  /**
   * Subclasses return true to make invoke return the raw reply bytes instead of a parsed result.
   */
  protected boolean isReturnBinary()
  {
    return false;
  }
}
