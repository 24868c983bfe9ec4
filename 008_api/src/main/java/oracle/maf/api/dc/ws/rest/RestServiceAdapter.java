package oracle.maf.api.dc.ws.rest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.microedition.io.HttpConnection;

/**
 * REST service adapter interface to perform synchronous REST
 * service invocations and receive response.
 * @see RestServiceAdapterFactory
 */
public interface RestServiceAdapter {

    /**
     * Standard uppercase HTTP method names for setRequestMethod. Being compile-time String
     * constants, they are copied into calling classes, so changing a value reaches those callers
     * only after they are recompiled.
     */
    public static final String REQUEST_TYPE_GET = "GET";
    public static final String REQUEST_TYPE_POST = "POST";
    public static final String REQUEST_TYPE_PUT = "PUT";
    public static final String REQUEST_TYPE_DELETE = "DELETE";

    /**
     * Convenience method to set the user defined request property
     * @param name property name
     * @param value property value
     */
    void addRequestProperty(String name, String value);
    
    /**
     * Convenience method to clear user defined request properties
     */
    void clearRequestProperties();
    
    /**
     * Convenience method to clear specific user defined request property
     * @param name property name
     */
    void removeRequestProperty(String name);
    
    /**
     * Method to get the user defined request properties
     * @return Property Map
     */
    Map<String, String> getRequestProperties();
    
    /**
     * Convenience method to get the response header value
     * @param name header name 
     * @return header value
     */
    String getResponseHeader(String name);
    
    /**
     * Method to get the response headers
     * @return Property Map with response headers
     */
    Map<String, String> getResponseHeaders();
    
    /**
     * Method to set the REST request type (e.g. GET, POST, etc.)
     * @param method request type
     */
    void setRequestMethod(String method);
    
    /**
     * Method to get the REST request type (e.g. GET, POST, etc.)
     * @return method request type
     */
    String getRequestMethod();
    
    /**
     * Method to get the number of retries
     * @return retry limit
     */
    int getRetryLimit();
    
    /**
     * Method to set the number of retries
     * @param retryLimit number of retries
     */
    void setRetryLimit(int retryLimit);
    
    /**
     * Method to get the configured connection name for the request
     * @return connectionName
     */
    String getConnectionName();
    
    /**
     * Method to set the connection name for the request
     * @param connectionName connectionName
     */
    void setConnectionName(String connectionName);
    
    /**
     * Method to invoke the REST request and returns the response as String.
     * @param params
     * @return response String
     * @throws IOException
     */
    String send(String params) throws IOException;

    /**
     * Method to invoke the REST request and returns the response as byte array.
     * @param params
     * @return response byte array
     * @throws IOException
     */
    byte[] sendReceive(String params) throws IOException;
    
    /**
     * Method to invoke the REST request and consume the response stream
     * @param params
     * @return InputStream consumed from server response
     * @throws IOException
     */
    InputStream sendRequest(String params) throws IOException;


    /**
     * Obtain the HttpConnection based on a request URL, the method
     * of the request and the data (as a Map or String object).
     *
     * @param uri Location to access information from
     * @param method the HTTP method associated with this request
     * @param data Map or String object containing data to be sent, can be null
     * @return HttpConnection object
     * @throws IOException if there is an error thrown
     */
    public HttpConnection getHttpConnection(String uri, String method, Object data) throws IOException;
    
    /**
     * Obtain the HttpURLConnection based on a request URL, the method
     * of the request and the data (as a Map or String object).
     *
     * @param uri Location to access information from
     * @param method the HTTP method associated with this request
     * @param data Map or String object containing data to be sent, can be null
     * @return HttpURLConnection object
     * @throws IOException if there is an error thrown
     */
    public HttpURLConnection getHttpURLConnection(String uri, String method, Object data) throws IOException;
    
    /**
     * Pass the data to the open connection
     * @param connection The connection on which to send the data
     * @return OutputStream representing the data
     * @throws IOException if there is an error while trying to send the data
     * over the connection
     */
    public OutputStream getOutputStream(HttpConnection connection) throws IOException;

    /**
     * Get the response data in InputStream format.
     * @param connection The connection on which to read the data
     * @return InputStream of the data
     * @throws IOException if there is an error reading the data via
     * the connection
     */
    public InputStream getInputStream(HttpConnection connection) throws IOException;

    /**
     * Closes the connection.
     * @param connection The connection to close
     */
    public void close(HttpConnection connection);
    
    /**
     * Returns the endpoint address for a given connection name.
     * @param connectionName
     * @return endPoint address well formed url.
     */
    public String getConnectionEndPoint(String connectionName);

    /**
     * Method to get the response code after send request is sent
     * @return the response code
     */
    int getResponseStatus();
    
    /**
     * Method to get the message for a response code
     * @return the response code message
     */
    String getHttpStatusMessage(int responseStatus);
    
    /**
     * Convenience method to get the response message
     * @return response message
     */
    String getResponseMessage();
    
    /**
     * Convenience method to get the response content type
     * @return getResponseContentType
     */
    String getResponseContentType();

    /**
     * Method to set the Request URI 
     * @param uri
     */
    void setRequestURI(String uri);
    
    /**
     * Method to get the Request URI 
     * @return the request uri
     */
    String getRequestURI();

    /**
     * Method to set if analytics event are to be generated for this REST Service
     * invocation.
     * @param generateAnalyticsEvents
     */
    void setGenerateAnalyticsEvents(boolean generateAnalyticsEvents);
    
    /**
     * Convenience method to get the analytics event generation for the REST 
     * service invocation.
     * @return boolean indicating analytics event generation
     */
    boolean isGenerateAnalyticsEvents();
}
