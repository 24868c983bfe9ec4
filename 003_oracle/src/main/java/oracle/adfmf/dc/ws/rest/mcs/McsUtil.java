package oracle.adfmf.dc.ws.rest.mcs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;

import oracle.adfmf.framework.DeviceProperties;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Utility class for MCS operations.
 */
public class McsUtil
{
    /**
     * Diagnostic session id header used by the Mobile Node.
     */
    public static final String ORACLE_MOBILE_DIAGNOSTIC_SESSION_ID = "Oracle-Mobile-Diagnostic-Session-ID";

    /**
     * Device id header used by the Mobile Node.  Computed from UUID. 
     */
    public static final String ORACLE_MOBILE_DEVICE_ID = "Oracle-Mobile-Device-ID";

    /**
     * Client request time header used by the Mobile Node.
     */
    public static final String ORACLE_MOBILE_CLIENT_REQUEST_TIME = "Oracle-Mobile-Client-Request-Time";
    
    /**
     * Name of the system property used to control calling through the MCS adapter versus 
     * calling the nested REST connection directly.  The default value behavior makes all calls
     * through the MCS adapter.
     */
    public static final String USE_MCS_ADAPTER_ARG = "useMcsAdapter";
    
    /**
     * SimpleDateFormat pattern for UTC dates w/ milliseconds.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * {@link DateFormat} used to create timestamp string to send to the server.
     */
    private static DateFormat DATE_FORMAT = null;

    /**
     * Read once when the class loads, so changing the system property later has no effect; true
     * when the property is not set.
     */
    private static boolean useMcsAdapter = true;

    static
    {
        // determine whether we should assume all calls should be through the MCS adapter or
        // through the direct REST connection (default to adapter)
        String value = System.getProperty(USE_MCS_ADAPTER_ARG);
        if (value != null)
        {
            // Boolean.valueOf gives true only for "true" in any letter case; any other value that
            // is set turns the adapter off.
            useMcsAdapter = Boolean.valueOf(value);
        }
    }
    
    /**
     * Only static members; not meant to be instantiated.
     */
    private McsUtil()
    {
    }

    /**
     * Returns a map containing the common headers required for a MCS request.
     * 
     * @return a map of key/value header pairs
     */
    public static Map<String, String> getMCSHeaders()
    {
        // Capacity 3 matches the three headers put below.
        Map<String, String> headers = new HashMap<String, String>(3);
        headers.put(ORACLE_MOBILE_DEVICE_ID, getDeviceId());
        headers.put(ORACLE_MOBILE_CLIENT_REQUEST_TIME, getClientRequestTime());
        headers.put(ORACLE_MOBILE_DIAGNOSTIC_SESSION_ID, getDiagnosticSessionId());
        return headers;
    }

    /**
     * Return whether calls should go through the MCS adapter, as controlled by the
     * useMcsAdapter system property (defaults to true).
     * 
     * @return whether or not calls should go through the MCS adapter
     */
    public static boolean shouldUseMcsRestAdapter()
    {
        return useMcsAdapter;
    }
        
    /**
     * Returns the device id in the form required for mobile.
     * 
     * @return Device ID.
     */
    private static String getDeviceId()
    {
        DeviceProperties deviceProperties = EmbeddedFeatureContextManager.getInstance().getDeviceProperties();
        return deviceProperties.getUuid();
    }
    
    /**
     * Generate the current UTC time as a string in the format specified by
     * DATE_PATTERN to send as the client request time.
     * @return date string for the current time
     */
    public static synchronized String getClientRequestTime()
    {
        try
        {
            // The formatter is created on first use and then reused. Its zone is fixed to UTC so
            // the literal 'Z' in DATE_PATTERN is accurate.
            if (DATE_FORMAT == null)
            {
                DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN,
                                                   Locale.US);
                DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));

            }
            Date date = new Date();
            return(DATE_FORMAT.format(date));
        }
        catch (Exception ex)
        {
            // The exception is logged and not rethrown, so callers always get a string back.
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
            {
                Trace.logSevere(Utility.FrameworkLogger,
                                McsUtil.class,
                                "getClientRequestTime",
                                "oracle.adfmf.resource.CDCErrorBundle",
                                "ADF-MF-11199",
                                new Object[] {ex.getClass().getName()
                                             });
                Trace.log(Utility.FrameworkLogger,
                          Level.FINE,
                          McsUtil.class,
                          "getClientRequestTime",
                          ex.getLocalizedMessage());
            }
        }
        
        // Fallback layout from Date.toString() uses the default time zone and does not follow
        // DATE_PATTERN, so the server receives a differently shaped timestamp.
        return new java.util.Date().toString();
    }

    /**
     * Returns the diagnostic session id, which is the application pid.
     * 
     * @return Diagnostic session id.
     */
    private static String getDiagnosticSessionId()
    {
        return EmbeddedFeatureContextManager.getInstance().getApplicationPID();
    }
}
