/*
 * Holds a connection name, a URL and a request body set through setters. processRequest or
 * processRequestWithCustomHeaders then builds a fresh REST adapter, POSTs the body with the given
 * headers and returns the response text. The setters must be called before sending, and the fields
 * persist, so one instance can send the same request again.
 */
package oracle.apps.fnd.mobile.common.utils;

import java.util.HashMap;
import java.util.Map;

import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.api.dc.ws.rest.RestServiceAdapterFactory;

/**
 * Posts a request body to a URL of a named connection and returns the reply as text.
 */
public class RestUtil {
    private String connection;
    private String requestURL;
    /**
     * The body starts as "", so a send without setRequestXML posts an empty body.
     */
    private String requestXML = "";

    public RestUtil() {
        super();
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    public void setRequestURL(String requestURL) {
        this.requestURL = requestURL;
    }

    public void setRequestXML(String requestXML) {
        this.requestXML = requestXML;
    }

    /**
     * Sends the body as XML.
     */
    public String processRequest() throws Exception {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/xml");
        return processRequestWithCustomHeaders(headers);
    }

    public String processRequestWithCustomHeaders(HashMap<String, String> headers) throws Exception {
        RestServiceAdapter restServiceAdapter = RestServiceAdapterFactory.newFactory().createRestServiceAdapter();
        // Starts from no request properties, so only the headers passed in are added.
        restServiceAdapter.clearRequestProperties();
        restServiceAdapter.setConnectionName(connection);
        restServiceAdapter.setRequestMethod(RestServiceAdapter.REQUEST_TYPE_POST);
        // A retry limit of 0 means a failed POST is not repeated.
        restServiceAdapter.setRetryLimit(0);
        restServiceAdapter.setRequestURI(requestURL);
        // Each map entry becomes one request property; an empty map adds none, and processRequest
        // passes only Content-Type application/xml.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            restServiceAdapter.addRequestProperty(header.getKey(), header.getValue());
        }
        AppLogger.logInfo(RestUtil.class, "processRequest", connection + " " + requestURL);
        // A body set to null is sent as "". An exception from send reaches the caller, and the
        // status is logged only after a send that returned.
        String response = restServiceAdapter.send(requestXML == null ? "" : requestXML);
        AppLogger.logInfo(RestUtil.class, "processRequest", "status " + restServiceAdapter.getResponseStatus());
        return response;
    }
}
