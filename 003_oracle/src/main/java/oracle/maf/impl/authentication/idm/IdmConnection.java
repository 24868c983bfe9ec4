package oracle.maf.impl.authentication.idm;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.impl.authentication.AuthenticationConnection;

public class IdmConnection extends AuthenticationConnection
{

    public IdmConnection(String connectionId, String credentialStoreKey)
    {
        super(connectionId, credentialStoreKey);
    }
    
    /**
     * Updates the security config of this connection from the query parameters of the given URL.
     * 
     * @param urlQueryParameter
     * @param message
     * @param showConfirmation
     * @return properties Map containing the updated security config properties. 
     *         null will be returned if updating the security config is cancelled or the update failed. 
     */
    public Map<String, String> updateSecurityConfigWithURLParameters(String urlQueryParameter,
                                                                     String message,
                                                                     boolean showConfirmation)
    {
        // parse and validate the current security config 
        Map<String, String> newProps = _parseConfigurationURI(urlQueryParameter);
        if (newProps == null)
        {
            // a URL without a query holds no configuration to update
            return null;
        }
        // Read before anything changes; both comparisons below measure the update against this
        // snapshot.
        Map<String, String> existingProps = getConnectionProperties();
        // Keys absent from the URL take the existing value, so a URL that omits them does not
        // clear them.
        _propagateProperty(existingProps, newProps, 
                "CustomLoginPagePath");
        _propagateProperty(existingProps, newProps, 
                "CustomKnowledgeBasedAuthenticationPagePath");
        _propagateProperty(existingProps, newProps, 
                "ConnectivityMode");
        // Defaults and normalization are applied before the comparison, so a URL describing the
        // current config in a different form counts as no change.
        int authType = IdmConnectionDefaults.getAuthType(newProps);
        IdmConnectionDefaults.addRequiredDefaults(false, authType, newProps);
        IdmConnectionNormalizer.normalizeConnectionValues(false, authType, newProps);
        if (_propsEqual(existingProps, newProps)) 
        {
            // no change in properties
            return null;
        }
        if (!_validateConfig(newProps)) 
        {
            // if properties aren't valid return null to complete the callback
            // no change to security config
            return null;
        }
        if (showConfirmation) 
        {           
            // the confirmation dialog cannot be shown from this feature's thread
            if (!AdfmfJavaUtilities.isBackgroundThread() && 
                "_NATIVE_TO_EMBEDDED_FEATURE_".equals(FeatureContext.getCurrentFeatureId()))
            {
                throw new AdfException(
                                "ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                "ADF-MF-11223", new Object[] {"updateSecurityConfigWithURLParameters"});
            }     
            // show dialog (callback in onUpdateSecurityConfigResponse)
            if (!_showUpdateSecurityConfigDialog(getCacheKey(), message)) 
            {
                // no change to security config
                return null;
            }
        }
        // the underlying native connection properties are updated to reflect the user's choice
        // so mark the connection as having overrides
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
          Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                    "updateSecurityConfigWithURLParameters", 
                    "Setting the hasOverrides property for this connection");
        // With this flag set, needsPropertyInitialize returns false for a current-version config
        // even when the connection definition hash changes, so the user's accepted values are
        // kept.
        newProps.put(HAS_OVERRIDES_KEY, String.valueOf(true));
        // create the security config; failures show up as unchanged properties below
        try 
        {
            // Exceptions are swallowed here. The outcome is judged only by re-reading the
            // properties, and unchanged properties return null.
            createNativeCache(newProps);
        } 
        catch (Exception e) 
        {
            // fall through eat exception
        }
        Map<String, String> latestProps = getConnectionProperties();
        if (_propsEqual(existingProps, latestProps))
        {
            // no change to security config
            return null;
        }
        // security config was updated successfully
        return latestProps;
    }
        
    
    public static void onUpdateSecurityConfigResponse(String cacheKey, boolean accepted) 
    {
        if (cacheKey == null)
        {
            return;
        }
        // Interned to lock the monitor that the waiting _showUpdateSecurityConfigDialog holds for
        // the same key. The result is stored before notifyAll so the woken thread finds it.
        String internKey = cacheKey.intern();
        synchronized (internKey) 
        {
            s_dialogResult.put(internKey, accepted);
            internKey.notifyAll();
        }
    }

    ////----------------------------------------------------------------------------------
    ////
    ////  Override AuthenticationConnection methods.
    ////
    ////----------------------------------------------------------------------------------


    @Override
    public Map<String, String> getLoginProperties()
    {
        // Fetched from native on every call; nothing is cached here.
        return EmbeddedToNativeRequest.IdmSecurity.getLoginProperties(getCacheKey());
    }


    // Marks the connection as having overrides and updates the auth type when the
    // new properties determine a different one.
    @Override
    public void setProperty(Map<String, String> newProperties)
    {
        // mark the connection as having overrides before the base class stores the properties
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
          Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                    "setProperty", "Setting the hasOverrides property for this connection");
        // The caller's map is modified, so it must be mutable.
        newProperties.put(HAS_OVERRIDES_KEY, String.valueOf(true));
        super.setProperty(newProperties);
        // The auth type is re-evaluated from the merged stored properties, not only from the new
        // ones.
        Map<String, String> connectionProperties = getConnectionProperties();
        int currentAuthType = IdmConnectionDefaults.getAuthType(connectionProperties);
        int newAuthType = IdmConnectionDefaults.determineAuthType(connectionProperties);
        // determineAuthType returns 0 if the properties do not hold enough information
        // to determine the auth type; in that case the auth type is left unchanged
        if (newAuthType != 0 && newAuthType != currentAuthType)
        {
            // the authentication type has changed, store the new one
            Map<String, String> authProperty = new HashMap<>();
            authProperty.put("AuthServerType",
                             IdmConnectionDefaults.getAuthTypeAsString(newAuthType));
            // This stores only the auth type through the base method, so this override and its
            // hasOverrides marking are not re-run.
            super.setProperty(authProperty);
        }
    }

    @Override
    protected Map<String, String> seedConnectionProperties()
    {
        return IdmConnectionsXml.getLoginConnectionDefinition(getCacheKey());
    }

    @Override
    protected void createNativeCache(Map<String, String> newProperties)
    {
        // versioning using the properties map as an indicator of if the config was updated
        if (newProperties != null && !newProperties.isEmpty())
        {
            String savedVersion = newProperties.get(VERSION_KEY);
            String savedHash = newProperties.get(CONNECTION_HASH_KEY);
            String newHash = IdmConnectionsXml.getConnectionDefHash();
            boolean hashesAreEqual;
            // With no current hash, the hashes count as equal only when none was saved either.
            if (Utility.isNotEmpty(newHash))
              hashesAreEqual = newHash.equals(savedHash);
            else // no hash computed, equal only if none was saved either
              hashesAreEqual = Utility.isEmpty(savedHash);
            // A config with an older version or a different connection definition hash is stamped
            // with the current values. The map is copied first, so the caller's map is left
            // unchanged. For example, a saved version "1" becomes "2" with the current hash.
            if (!VERSION_VALUE.equals(savedVersion) || !hashesAreEqual)
            {
                newProperties = new HashMap<String, String>(newProperties);
                newProperties.put(VERSION_KEY, VERSION_VALUE);
                newProperties.put(CONNECTION_HASH_KEY, newHash);
            }
        }
        super.createNativeCache(newProperties);
    }

    @Override
    protected boolean needsPropertyInitialize(Map<String, String> properties)
    {
        // The order of the checks matters. Missing version or a wrong version forces
        // reinitialization before overrides are considered. Overrides win over a changed hash, and
        // a missing or changed hash forces reinitialization. Only then is the base class asked.
        if (hasLegacyProperties(properties))
        {
            if (Utility.FrameworkLogger.isLoggable(Level.FINE))
              Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                        "needsPropertyInitialize", 
                        "Returning true due to hasLegacyProperties returning true");
            return true;
        }
        if (properties != null)
        {
            String version = properties.get(VERSION_KEY);
            if (!VERSION_VALUE.equals(version))
            {
                if (Utility.FrameworkLogger.isLoggable(Level.FINE))
                  Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                            "needsPropertyInitialize", 
                            "Returning true due to version {0} not equal to the expected version {1}", 
                            new Object[] { version, VERSION_VALUE });
                return true;
            }
            String hasOverrides = properties.get(HAS_OVERRIDES_KEY);
            if (Utility.isNotEmpty(hasOverrides) && Boolean.parseBoolean(hasOverrides))
            {
                if (Utility.FrameworkLogger.isLoggable(Level.FINE))
                  Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                            "needsPropertyInitialize", "Returning false due to the connection having overrides");
                return false;
            }
            String savedHash = properties.get(CONNECTION_HASH_KEY);
            String newHash = IdmConnectionsXml.getConnectionDefHash();
            // An empty saved hash forces reinitialization, even when the current definition has no
            // hash either.
            if (!Utility.isNotEmpty(savedHash))
            {
                if (Utility.FrameworkLogger.isLoggable(Level.FINE))
                  Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                            "needsPropertyInitialize", "Returning true due to a saved hash not existing");
                return true;
            }
            if (!savedHash.equals(newHash))
            {
                if (Utility.FrameworkLogger.isLoggable(Level.FINE))
                  Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                            "needsPropertyInitialize", 
                            "Returning true due to saved hash {0} not equal to new hash {1}", 
                            new Object[] { savedHash, newHash });
                return true;
            }
        }
        return super.needsPropertyInitialize(properties);
    }

    @Override
    protected boolean hasLegacyProperties(Map<String, String> properties)
    {
        // properties without a version key are legacy properties
        if (properties != null)
        {
            String version = properties.get(VERSION_KEY);
            // Properties without a version are legacy. A null map is not.
            return Utility.isEmpty(version);
        }
        return false;
    }

    ////----------------------------------------------------------------------------------
    ////
    ////  Import helper methods.
    ////
    ////----------------------------------------------------------------------------------

    private static void _propagateProperty(Map<String, String> existingProps, 
                                           Map<String, String> newProps,
                                           String key)
    {
        // Only absent keys are filled in. A key the URL supplied keeps the URL value.
        if (!newProps.containsKey(key)) 
        {
            newProps.put(key, existingProps.get(key));
        }
    }
    private static Map<String, String> _parseConfigurationURI(String urlString)
    {
        // parse the query of the URI into name/value pairs
        Map<String, String> configPropertiesMap = null;
        String query = null;
        try 
        {
            // first, change to an http protocol since URL doesn't accept unknown protocols
            int index = urlString.indexOf("://");
            if (index > -1) 
            {
                urlString = "http" + urlString.substring(index);
            }
            URL url = new URL(urlString);
            // getRawQuery keeps percent escapes, so escaped "&" characters stay inside their
            // value; names and values are decoded after the query is split.
            query = url.toURI().getRawQuery();
        } 
        catch (MalformedURLException | URISyntaxException e) 
        {
            throw new AdfException(e, "ERROR");
        }
        // An empty or missing query yields null, not an empty map.
        if (Utility.isNotEmpty(query)) 
        {
            configPropertiesMap = new HashMap<String, String>();
            //need to split on the query string
            String[] parameterNameValuePairs = query.split("&");
            for (String parameterNameValuePair : parameterNameValuePairs) 
            {
                // Pairs are split on "&" and name and value on "::=". A pair without exactly one
                // separator is dropped. For example, "a::=b::=c" gives three parts and "a::="
                // gives one, because split drops trailing empty strings.
                String[] nameValue = parameterNameValuePair.split("::=");
                if (nameValue.length == 2) 
                {
                    configPropertiesMap.put(_decode(nameValue[0]), _decode(nameValue[1]));
                }
            }
        }
        return configPropertiesMap;     
    }

    private static String _decode(String value)
    {
        return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /**
     * Validates configuration file for required parameters based on authType
     */
    private static boolean _validateConfig(Map<String, String> parsedMap) 
    {
        // application name is required
        if (parsedMap.get("ApplicationName") == null)
        {
            return false;
        }
        // Each recognized auth type chooses which property holds the auth URL, and that URL is
        // checked after the type-specific checks.
        String authUrl = null;
        int authServerType = IdmConnectionDefaults.getAuthType(parsedMap);
        if (authServerType == 1) // basic
        {
            authUrl = parsedMap.get("LoginURL");
            // basic requires login and logout urls
            if ((Utility.isEmpty(authUrl)) ||
                Utility.isEmpty(parsedMap.get("LogoutURL"))) 
            {
                return false;
            }
        }
        else if (authServerType == 2) // form based
        {
            authUrl = parsedMap.get("LoginURL");
            // form based requires login and logout urls as well as
            // success and failure url
            if ((Utility.isEmpty(authUrl)) ||
                Utility.isEmpty(parsedMap.get("LogoutURL")) ||
                Utility.isEmpty(parsedMap.get("LoginSuccessURL")) ||
                Utility.isEmpty(parsedMap.get("LoginFailureURL"))) 
            {
                return false;
            }
        }
        else if (authServerType == 8) // OAM mobile and social
        {
            authUrl = parsedMap.get("OAMMSURL");
            if (Utility.isEmpty(authUrl)
                || Utility.isEmpty(parsedMap.get("OAMMSServiceDomain")))
            {
                return false;
            }
        }
        else if (authServerType == 4) // OAuth
        {
            // requires a token endpoint, an authorization grant type and a client id
            authUrl = parsedMap.get("OAuthTokenEndpoint");
            if ((Utility.isEmpty(authUrl)) ||
                Utility.isEmpty(parsedMap.get("OAuthAuthorizationGrantType")) ||
                Utility.isEmpty(parsedMap.get("OAuthClientID"))) 
            {
                return false;
            }
        }
        else if (authServerType == 16) // OpenID Connect
        {
            // requires an authorization grant type and client id, and either
            // 1. a configuration, or
            // 2. a discovery url
            String oauthGrantType = parsedMap.get(
                            "OAuthAuthorizationGrantType");
            String oauthClientId = parsedMap.get("OAuthClientID");
            if (Utility.isNotEmpty(parsedMap.get("OpenIDConnectConfiguration")) &&
                Utility.isNotEmpty(oauthGrantType) && Utility.isNotEmpty(oauthClientId)) 
            {
                // An inline OpenID Connect configuration is accepted without any URL check.
                return true;
            }
            else 
            {
                authUrl = parsedMap.get(
                                "OpenIDConnectDiscoveryURL");
                if (Utility.isEmpty(authUrl) || Utility.isEmpty(oauthGrantType) || Utility.isEmpty(oauthClientId)) 
                {
                    return false;
                }

            }
        }
        else 
        {
            //auth type not recognized - invalid config
            return false;
        }
        
        // the decoded auth url must be a url with a host and a protocol
        URL candidateURL = null;
        // Values were already decoded when the configuration URL was parsed.
        
        try 
          {candidateURL = new URL(authUrl);}
        catch (MalformedURLException e)
          {return false;} 
        if ((candidateURL == null) || 
            (Utility.isEmpty(candidateURL.getHost())) ||
            (Utility.isEmpty(candidateURL.getProtocol())))
          {return false;}
                       
        return true;
    }

    ////----------------------------------------------------------------------------------
    ////
    ////  Utility methods.
    ////
    ////----------------------------------------------------------------------------------
    
    private static boolean _propsEqual(Map<String, String> src, Map<String, String> dst)
    {
        // Equal when both are null or same size with every key mapped to an equal value, with null
        // values matching only null. For example, {a=null} equals {a=null} but not {b=null}.
        if (src == dst)
        {
            return true;
        }
        boolean srcIsNull = (src == null);
        boolean dstIsNull = (dst == null);
        if ((srcIsNull && !dstIsNull)
               || (dstIsNull && !srcIsNull))
        {
            return false;
        }
        if (srcIsNull && dstIsNull)
        {
            return true;
        }        
        // The equal size plus the containment check below ensure the two key sets are identical.
        if (src.size() != dst.size())
        {
            return false;
        }
        Iterator<Map.Entry<String, String>> itr = src.entrySet().iterator();
        Map.Entry<String, String> entry = null;
        String key = null;
        String value = null;
        while (itr.hasNext())
        {
            entry = itr.next();
            key = entry.getKey();
            value = entry.getValue();
            if (!dst.containsKey(key))
            {
                return false;
            }
            String dstValue = dst.get(key);
            // can compare null values
            if (value == null) 
            {
                if (dstValue != null) 
                {
                    return false;
                }
            }
            else 
            {
                if (!value.equals(dstValue))
                {
                    return false;
                }
            }
        }
        return true;    
    }    
    
    // Update security config dialog handling:
    // shows the native dialog and blocks until onUpdateSecurityConfigResponse
    // delivers the user's choice
    private static boolean _showUpdateSecurityConfigDialog(String cacheKey, String message) 
    {
        // Interned so that this method and onUpdateSecurityConfigResponse lock the same monitor
        // for equal keys. Because the dialog is requested while the lock is held, the response
        // cannot be stored and notified before wait releases it.
        String internKey = cacheKey.intern();
        synchronized (internKey) 
        {
            // tell native to display a dialog with the given parameters
            EmbeddedToNativeRequest.IdmSecurity.showUpdateSecurityConfigDialog(cacheKey, message);
            // wait for the dialog to complete with a result
            try 
            {
                internKey.wait();
            } 
            catch (InterruptedException e) 
            {
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
                {
                    Trace.logSevere(Utility.FrameworkLogger, IdmConnection.class, "_showUpdateSecurityConfigDialog", e.getClass().getName());
                    Trace.log(Utility.FrameworkLogger, Level.FINE, IdmConnection.class, "_showUpdateSecurityConfigDialog", e.getLocalizedMessage());
                }
            }
            // the user has responded to our modal dialog instance or we were interrupted
            Boolean result = s_dialogResult.remove(cacheKey);
            if (result != null) 
            {
                return result.booleanValue();
            }
        }
        return false;
    }
        
    private static final Map<String, Boolean> s_dialogResult = new ConcurrentHashMap<String, Boolean>();
    /**
     * Raising this value makes every stored connection reinitialize through
     * needsPropertyInitialize, and createNativeCache stamps the new value.
     */
    private static final String VERSION_VALUE = "2";
    private static final String VERSION_KEY = "__maf_props_version__";
    private static final String HAS_OVERRIDES_KEY = "__maf_props_has_overrides__";
    private static final String CONNECTION_HASH_KEY = "__maf_props_connections_hash__";
}
