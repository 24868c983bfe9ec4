/*
 * Bridges credential storage calls from the embedded layer to native IDM security requests,
 * addressing the native store by the credential store key taken from the authentication platform
 * at construction. Reads and request-parameter lookups pass straight through, with logging. When
 * getOSFamily returns 0, writes first adjust the cookie domain values in the supplied map.
 */
package oracle.maf.impl.authentication.idm;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.authentication.AuthenticationPlatform;
import oracle.maf.impl.authentication.CredentialHandler;

public class IdmCredentialHandler extends CredentialHandler {

    /**
     * Fixed for the handler's lifetime; each native request below passes it as the store
     * identifier.
     */
    private final String _credentialStoreKey;

    public IdmCredentialHandler(AuthenticationPlatform authenticationPlatform) {
        super(authenticationPlatform);
        _credentialStoreKey = authenticationPlatform.getCredentialStoreKey();
    }

    @Override
    public Map<String,Object> getCredentialInformation(String[] keys) {
        // The level check avoids building the log argument array when INFO logging is off.
        if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
            Trace.logInfo(Utility.FrameworkLogger, IdmCredentialHandler.class, "getCredentialInformation", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40160", new Object[] {keys});
        }
        Map<String,Object> credentials = EmbeddedToNativeRequest.IdmSecurity.getCredentialInformation(_credentialStoreKey, keys);
        if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
            Trace.logInfo(Utility.FrameworkLogger, IdmCredentialHandler.class, "getCredentialInformation", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40161", new Object[] {null});
        }
        return credentials;
    }

    @Override
    public void setCredentialInformation(Map credInfo) {
       
        // Domain rewriting happens only when Utility.getOSFamily() returns 0 and the map is
        // non-empty; otherwise credInfo reaches the native call unchanged.
        if (Utility.getOSFamily() == 0 && credInfo != null && !credInfo.isEmpty()){
            
            for(Object key:credInfo.keySet()){
               Object credValue = credInfo.get(key);
                // Only entries whose value is itself a Map are inspected, and that nested map is
                // modified in place, so the caller's map also sees the rewritten domain.
                if ( credValue != null && credValue instanceof Map){
                    String domain = (String)((Map)credValue).get("domain");
                    if (domain == null || Utility.isEmpty(domain)){
                        //try to read host from the url value instead
                        String urlString = (String)((Map)credValue).get("url");
                        try {
                            if (Utility.isNotEmpty(urlString)) {
                                URL url = new URL(urlString);
                                domain = url.getHost();
                            }
                        } catch ( MalformedURLException ex){
                            // a malformed url leaves the domain unset
                        }
                    }
                    if (domain != null){
                        //cookie domains must have the . prefix in order to accept subdomains
                        if (!domain.startsWith(".")){
                            if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                                Trace.log(Utility.FrameworkLogger, Level.WARNING, this.getClass(), "setCredentialInformation", "Prefixing . to the domain value");
                            }
                            ((Map)credValue).put("domain", "."+domain);
                        }
                    }
                }
            }
        }
       if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
            Trace.logInfo(Utility.FrameworkLogger, IdmCredentialHandler.class, "setCredentialInformation", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40164");
            // Logs only the key set, not the credential values.
            Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), "setCredentialInformation", "credential keys: {0}", new Object[] {credInfo == null ? null : credInfo.keySet()});
       }

        EmbeddedToNativeRequest.IdmSecurity.setCredentialInformation(_credentialStoreKey, credInfo);
    }

    @Override
    public Map<String,Object> getRequestParams(String url, boolean includeHeaders) {
        return EmbeddedToNativeRequest.IdmSecurity.getRequestParams(_credentialStoreKey, url, includeHeaders);
    }

}
