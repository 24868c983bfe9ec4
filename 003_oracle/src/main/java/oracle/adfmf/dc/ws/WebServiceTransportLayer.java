/*
 * Keeps the per-operation transport state for a web service call on top of a JavaBeanOperation:
 * connection name, endpoint, credential store key, secure flag, response status and content type,
 * debug flag and STS settings. getConnectionRefAndSetSecurity is the main entry point. It resolves
 * a named connection reference, clears the credential key and secure flag, then fills them from
 * the reference and copies STS values from the matching auth connection. An unknown name ends in
 * an exception whose message lists the known connection names. getCustomHttpStatusMessage
 * separately maps HTTP status codes to localized text, and getRequestProperty answers null for
 * every property.
 */
package oracle.adfmf.dc.ws;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.adfmf.dc.JavaBeanOperation;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.RequestPropertyHandler;
import oracle.adfmf.framework.security.AdfmfAuthConnection;
import oracle.adfmf.util.SecurityUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

public class WebServiceTransportLayer extends JavaBeanOperation implements RequestPropertyHandler {
    private boolean    m_debug           = false;
    private boolean    m_isSecure        = false;
    /**
     * Starts at 400 (bad request), so getStatus reports a failure code until setStatus records a
     * real response status.
     */
    private int        m_status          = HttpURLConnection.HTTP_BAD_REQUEST;
    private String     m_connName        = null;
    // Response body's content-type
    private String     m_contentType     = null;
    private String     m_credStoreKey    = null;
    private String     m_endpoint        = null;
    private String     m_stsEndpoint     = null;
    private String     m_stsModule       = null;
    private String     m_stsAppliesTo    = null;
    /**
     * Kept as a string and parsed only on read, so a non-numeric or null value passed to
     * setStsLifeTime fails in getStsLifeTime, not when it is set; the default reads back as 3600.
     */
    private String     m_stsLifeTime     = "3600";
    private String     m_stsTokenStorageProvider = null;
    
        
    private static final String[][] legacyPolicyNodeArray =
        new String[][] { {"RefAddresses"}, {"XmlRefAddr", "addrType",
                                            "WebServiceConnection"}, {"Contents"},
                         {"wsconnection"}, {"model"}, {"service"}, {"port"},
                         {"policy-references"}, {"policy-reference"} };

    /**
     * Analytics events are switched on only when the analytics logger is enabled at Level.ALL.
     * Java runs the field initializer that sets m_generateAnalyticsEvents to false before this
     * constructor body, even though that field is declared near the end of the class, so the true
     * set here is kept.
     */
    public WebServiceTransportLayer(String namespace, String name, String operation) {
        super(namespace, name, operation);
        if (Utility.AnalyticsLogger.isLoggable(Level.ALL)) {
            setGenerateAnalyticsEvents(true);
        }
    }

    protected String getConnName() {
        return m_connName;
    }

    protected void setConnName(String connName) {
        this.m_connName = connName;
    }

    protected String getEndpoint() {
        return m_endpoint;
    }

    protected void setEndPoint(String endpoint) {
        this.m_endpoint = endpoint;
    }

    protected String getCredStoreKey() {
        return m_credStoreKey;
    }

    protected void setCredStoreKey(String key) {
        this.m_credStoreKey = key;
    }


    protected int getStatus() {
        return m_status;
    }

    protected void setStatus(int status) {
        this.m_status = status;
    }

    protected String getResponseContentType() {
        return m_contentType;
    }

    protected void setResponseContentType(String contentType) {
        this.m_contentType = contentType;
    }

    protected boolean getDebug() {
        return m_debug;
    }

    /**
     * Converts the text with false as the fallback argument and then delegates to the boolean
     * overload, so both overloads end up writing the same field.
     */
    protected void setDebug(String yn) {
        setDebug(Utility.stringToBool(yn, false));
    }
    
    protected void setDebug(boolean yn) {
        this.m_debug = yn;
    }

    protected boolean isSecureConnection() {
        return m_isSecure;
    }

    protected void setSecureConnection(boolean secure) {
        this.m_isSecure = secure;
    }

    public String getStsEndpoint() {
        return m_stsEndpoint;
    }

    public void setStsEndpoint(String m_stsEndpoint) {
        this.m_stsEndpoint = m_stsEndpoint;
    }

    public String getStsModule() {
        return m_stsModule;
    }

    public void setStsModule(String m_stsModule) {
        this.m_stsModule = m_stsModule;
    }

    public String getStsAppliesTo() {
        return m_stsAppliesTo;
    }

    public void setStsAppliesTo(String m_stsAppliesTo) {
        this.m_stsAppliesTo = m_stsAppliesTo;
    }

    /**
     * Integer.parseInt throws NumberFormatException if the stored text is not a decimal integer,
     * for example after setStsLifeTime("1h") or setStsLifeTime(null).
     */
    public int getStsLifeTime() {
        return Integer.parseInt(m_stsLifeTime);
    }

    public void setStsTokenStorageProvider(String m_stsTokenStorageProvider) {
        this.m_stsTokenStorageProvider = m_stsTokenStorageProvider;
    }
    
    public String getStsTokenStorageProvider() {
        return m_stsTokenStorageProvider;
    }

    public void setStsLifeTime(String m_stsLifeTime) {
        this.m_stsLifeTime = m_stsLifeTime;
    }

    /**
     * Builds one leading space plus three spaces per level. For example, indent 2 gives 1 + 3 + 3
     * = 7 spaces, and indent 0 or any negative value gives a single space because the loop body
     * never runs.
     */
    protected String getIndent(int indent) {
        String buffer = " ";
        for (int i = 0; i < indent; i++) {
            buffer += "   ";
        }
        return buffer;
    }

    /**
     * Resolves the connection named by the argument and, on success, returns its reference after
     * updating this object's connection name, credential key, secure flag and STS fields. It never
     * returns null: a missing reference and any failure while reading a found one both end in an
     * AdfException.
     */
    protected XmlAnyDefinition getConnectionRefAndSetSecurity(String connection){
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, getClass(), 
                    "getConnectionRefAndSetSecurity", "Connection {0}: {1}", new Object[]{connection, connection});
        }
        // A null result means no connection of that name is configured; control then skips to the
        // error path below, which builds the message.
        XmlAnyDefinition ref = Utility.getConnection(connection);
        if (ref != null) {
            try {
                String value = null;
                // Clearing the credential key and secure flag first keeps a previous call's
                // security settings from carrying over to a connection that has no credential
                // store key. The connection name and STS fields are not cleared here, and the STS
                // fields below change only when the new value is non-empty, so earlier STS values
                // otherwise remain.
                setCredStoreKey(null);
                setSecureConnection(false);
                if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                    Trace.log(Utility.FrameworkLogger, Level.FINE, getClass(), 
                            "getConnectionRefAndSetSecurity", "in getConnectionRefAndSetSecurity {0}", new Object[]{connection});
                }
                String connName = (String)ref.getAttributeValue("name");
                setConnName(connName);
                String credStoreKey = (String)ref.getAttributeValue("adfCredentialStoreKey");
                // A null or empty key leaves the connection non-secure and returns the reference
                // without reading any STS settings.
                if (Utility.isNotEmpty(credStoreKey)) {
                    setCredStoreKey(credStoreKey);
                    setSecureConnection(true);
                    if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                        Trace.log(Utility.FrameworkLogger, Level.FINE, 
                                getClass(), "getConnectionRefAndSetSecurity", "CredStoreKey: {0}", new Object[]{credStoreKey});
                    }
                    AdfmfAuthConnection authConn = SecurityUtil.getAdfmfAuthConnection(credStoreKey);
                    // When no auth connection exists for the key, the connection still counts as
                    // secure, but the STS fields keep whatever values they already had.
                    if (authConn != null) {
                        value = authConn.getStsEndpoint();
                        if (Utility.isNotEmpty(value)) {
                            setStsEndpoint(value);
                            if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                                Trace.log(Utility.FrameworkLogger, Level.FINE, 
                                        getClass(), "getConnectionRefAndSetSecurity", "STS Endpoint: {0}", new Object[]{value});
                            }
                        }
                        value = authConn.getStsModule();
                        if (Utility.isNotEmpty(value)) {
                            setStsModule(value);
                            if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                                Trace.log(Utility.FrameworkLogger, Level.FINE, 
                                        getClass(), "getConnectionRefAndSetSecurity", "STS Module: {0}", new Object[]{value});
                            }
                        }
                        value = authConn.getStsAppliesTo();
                        if (Utility.isNotEmpty(value)) {
                            setStsAppliesTo(value);
                            if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                                Trace.log(Utility.FrameworkLogger, Level.FINE, 
                                        getClass(), "getConnectionRefAndSetSecurity", "STS Applies To: {0}", new Object[]{value});
                            }
                        }
                    }
                }
                // Returning inside the try means any exception thrown above, including from the
                // attribute reads or the auth connection lookup, reaches the catch below instead
                // of the not-found path.
                return ref;
            }
            catch (Exception x) {
                // The FINE detail message is written only when SEVERE logging is enabled, because
                // it sits inside the same check as the severe entry.
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logSevere(Utility.FrameworkLogger, WebServiceTransportLayer.class, "getConnectionRefAndSetSecurity", 
                            "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11085");
                    Trace.log(Utility.FrameworkLogger, Level.FINE, WebServiceTransportLayer.class, "getConnectionRefAndSetSecurity", 
                            "Failed setting connection security for connection {0}", new Object[]{connection});
                }
                // The caught exception is not passed along; callers receive a new AdfException
                // built from the ADF-MF-11069 key in the CDC error bundle.
                throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11069", null);
            }
        }
        // Reached only when the lookup returned null. The "Reference" child definitions are read
        // again here so the error can name every connection that does exist.
        List connections = Utility.getConnections().getChildDefinitions("Reference");
        String errStr = "";
        // With no configured references at all, the ADF-MF-11133 message is used with only the
        // requested name as its argument.
        if (connections.isEmpty()) {
            errStr = Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11133", new Object[] { connection });
        }
        else {
            // List the known connection names in the error message
            StringBuilder buf = new StringBuilder();
            boolean first = true;
            int counter = 0;
            // Separators go before every element except the first. For example, two references
            // named A and B produce "A, B".
            for (Iterator i = connections.iterator(); i.hasNext(); counter++) {
                if (first) {
                    first = false;
                }
                else {
                    buf.append(", ");
                }
                Object obj = i.next();
                // Elements can be plain strings, definitions whose "name" attribute is appended,
                // or anything else, which is appended through toString or as the text "null".
                if (obj instanceof String) { 
                    buf.append((String) obj);
                }
                else if (obj instanceof XmlAnyDefinition) { 
                    String refName = ((XmlAnyDefinition) obj).getAttributeStringValue("name");
                    buf.append(refName);
                }
                else {
                    buf.append((obj == null) ? "null" : obj.toString());
                }
            }
            // The ADF-MF-11131 message receives two arguments, the requested name and the
            // comma-joined list of known names.
            errStr = Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11131", new Object[] { connection, 
                                                                                                            buf.toString() });
        }
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, WebServiceTransportLayer.class, 
                    "getConnectionRefAndSetSecurity", errStr);
        }
        // This path always throws, so callers get either a resolved reference or an exception
        // whose message explains which names were available.
        throw new AdfException(errStr, "ERROR");
    }
    
    /**
     * Returns the localized text from the CDC info bundle for a recognized status code. Codes with
     * no case, such as 100 or 418, fall through the switch and return an empty string, never null.
     */
    public static String getCustomHttpStatusMessage(int httpStatusCode) {
        String statusMsg = "";
        switch (httpStatusCode) {
            case HttpURLConnection.HTTP_ACCEPTED:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40073");
                break;
            case HttpURLConnection.HTTP_BAD_GATEWAY:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40105");
                break;
            case HttpURLConnection.HTTP_BAD_METHOD:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40090");
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40085");
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40093");
                break;
            case HttpURLConnection.HTTP_CONFLICT:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40094");
                break;
            case HttpURLConnection.HTTP_CREATED:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40072");
                break;
            case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40098");
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40088");
                break;
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40107");
                break;
            case HttpURLConnection.HTTP_GONE:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40095");
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40103");
                break;
            case HttpURLConnection.HTTP_LENGTH_REQUIRED:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40096");
                break;
            case HttpURLConnection.HTTP_MOVED_PERM:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40079");
                break;
            case HttpURLConnection.HTTP_MULT_CHOICE:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40078");
                break;
            case HttpURLConnection.HTTP_MOVED_TEMP:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40080");
                break;
            case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40091");
                break;
            case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40074");
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40089");
                break;
            case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40104");
                break;
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40082");
                break;
            case HttpURLConnection.HTTP_NO_CONTENT:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40075");
                break;
            case HttpURLConnection.HTTP_OK:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40071");
                break;
            case HttpURLConnection.HTTP_PARTIAL:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40077");
                break;
            case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40087");
                break;
            case HttpURLConnection.HTTP_PRECON_FAILED:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40097");
                break;
            case HttpURLConnection.HTTP_PROXY_AUTH:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40092");
                break;
            case HttpURLConnection.HTTP_REQ_TOO_LONG:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40099");
                break;
            case HttpURLConnection.HTTP_RESET:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40076");
                break;
            case HttpURLConnection.HTTP_SEE_OTHER:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40081");
                break;
            // The 307 case is written as a literal because java.net.HttpURLConnection defines no
            // constant for it.
            case 307:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40084");
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40086");
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40106");
                break;
            case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40100");
                break;
            case HttpURLConnection.HTTP_USE_PROXY:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40083");
                break;
            case HttpURLConnection.HTTP_VERSION:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40108");
                break;
            // The 417 and 416 cases are also literals, since HttpURLConnection has no constants
            // for these codes either.
            case 417:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40102");
                break;
            case 416:
                statusMsg = Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40101");
                break;
        }
        return statusMsg;
    }

    /**
     * Fulfils RequestPropertyHandler by returning null for every property name, so this class
     * supplies no request properties to whatever queries the handler.
     */
    @Override
    public Object getRequestProperty(String propertyName) {
        Object res = null;
        return res;
    }
    /**
     * Declared with an initializer, but the constructor can set this to true afterwards, as
     * described at the constructor.
     */
    private boolean m_generateAnalyticsEvents = false;

    /**
     * Public so that code outside the constructor can switch analytics events on or off after
     * construction.
     */
    public void setGenerateAnalyticsEvents(boolean generateAnalyticsEvents) {
        this.m_generateAnalyticsEvents = generateAnalyticsEvents;
    }

    public boolean isGenerateAnalyticsEvents() {
        return m_generateAnalyticsEvents;
    }
}
