package oracle.maf.impl.authentication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.security.AuthenticationListener;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.SecurityUtil;
import oracle.adfmf.util.ThreadUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.authentication.AuthenticationPlatform;
import oracle.maf.api.authentication.LoginCallback;
import oracle.maf.api.authentication.LogoutCallback;
import oracle.maf.impl.authentication.idm.IdmAuthenticationPlatform;
import oracle.maf.impl.connection.ConnectionCache;

/**
 * Static registry linking feature ids, credential store keys, login features and authentication
 * platforms. An empty key is stored as NO_CREDENTIAL_STORE_KEY, so features without a key share
 * the platform registered under an empty key.
 */
public final class AuthenticationPlatformUtility {
    private AuthenticationPlatformUtility() {
    }

    /**
    * Add a callback to the authentication platform associated with the credential store key.
    * Nothing happens if no platform is associated with the key.
    * @param credentialStoreKey The credential store key to associate with the given callback.
    * @param loginCallback The callback to add.
    */
   public static void addLoginCallback(String credentialStoreKey, LoginCallback loginCallback) {
     AuthenticationPlatform authPlatform = lookupByCredentialStoreKey(credentialStoreKey);
     if(null != authPlatform) {
       authPlatform.addLoginCallback(loginCallback);
     }
   }
    
    /**
    * Add a logout callback to the authentication platform associated with the credential store key.
    * Nothing happens if no platform is associated with the key.
    * @param credentialStoreKey The credential store key to associate with the given callback.
    * @param logoutCallback The callback to add.
    */
   public static void addLogoutCallback(String credentialStoreKey, 
                                        LogoutCallback logoutCallback) {
     AuthenticationPlatform authPlatform = lookupByCredentialStoreKey(credentialStoreKey);
     if(null != authPlatform) {
       authPlatform.addLogoutCallback(logoutCallback);
     }
   }
    
    /**
     * This function sets the authentication listener.
     * @param oldStyleListener The listener.
     */
    public static void setAuthenticationListener(AuthenticationListener oldStyleListener) {
       _sAuthListener = oldStyleListener;
    }
    
    /**
     * This function gets the authentication listener.
     * @return The listener.
     */
    public static AuthenticationListener getAuthenticationListener() {
       return _sAuthListener;
    }

    /**
     * This function associates a feature id with a credential store key.  Optionally, it can also associate the
     * credential store key with a login feature. 
     * @param featureId The feature id to associate.
     * @param credentialStoreKey The credential store key to associate with the featureId.
     * @param isLoginFeature If the featureId is a login feature.
     */
    public static void associateFeatureIdAndCredentialStoreKey(String featureId, 
                                                               String credentialStoreKey, 
                                                               boolean isLoginFeature) {
        // An empty feature id is rejected rather than stored.
        if(Utility.isEmpty(featureId)) {
          throw new IllegalArgumentException("featureId");
        }

        if(Utility.isNotEmpty(credentialStoreKey)) { 
          _sFidToKey.put(featureId, credentialStoreKey);

          // Only a non-empty key can get a login feature. A second login feature for the same key
          // replaces the first, and the replaced id is logged at FINE.
          if(isLoginFeature) {
              String last = _sKeyToLoginFid.put(credentialStoreKey, featureId);
              if(Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                if(null != last) {
                  Trace.log(Utility.FrameworkLogger, Level.FINE, AuthenticationPlatformUtility.class,
                            "associateFeatureIdAndCredentialStoreKey", 
                            "Associating credential store key {0} with feature {1}, replacing feature {2}", 
                            new Object[]{credentialStoreKey, featureId, last});
                }
                else {
                  Trace.log(Utility.FrameworkLogger, Level.FINE, AuthenticationPlatformUtility.class,
                            "associateFeatureIdAndCredentialStoreKey",
                            "Associating credential store key {0} with feature {1}",
                            new Object[]{credentialStoreKey, featureId} );
                }
              }
          }
        }
        else {
          // Features without a key are recorded under the sentinel, so later lookups reach the
          // platform registered for an empty key.
          _sFidToKey.put(featureId, NO_CREDENTIAL_STORE_KEY);
        }
    }

    /**
     * This function associates a credential store key with an authentication platform.
     * @param credentialStoreKey The credential store key to associate.
     * @param authenticationPlatform The authentication platform to associate.
     */
    public static void associateCredentialStoreKeyAndAuthenticationPlatform(String credentialStoreKey, 
                                                                            AuthenticationPlatformImpl authenticationPlatform) {
        String csk = (Utility.isEmpty(credentialStoreKey)) ? NO_CREDENTIAL_STORE_KEY : credentialStoreKey;
        // A null platform is rejected because ConcurrentHashMap cannot hold null values.
        if(null != authenticationPlatform) {
          _sKeyToPlatform.put(csk, authenticationPlatform);
        }
        else {
          throw new IllegalArgumentException("authenticationPlatform");
        }
    }

    /**
     * This function clears all associates created by methods on this class.
     */
    public static void clearAssociates() {
        // Only these three maps are cleared; the switch targets in _sContentFidToFid and the
        // authentication listener are kept.
        _sFidToKey.clear();
        _sKeyToLoginFid.clear();
        _sKeyToPlatform.clear();
    }


    /**
     * This function returns a list of all feature ids associated to a credential store key.  The list can
     * include the login feature id.
     * @param credentialStoreKey The credential store key.
     * @param includeLoginFeatures If the returned list should include the login feature.
     * @return The list of feature ids.
     */
    public static List<String> getAssociatedFeatures(String credentialStoreKey, 
                                                     boolean includeLoginFeatures) {
        // A new mutable list is returned, and performPostLogoutActions removes entries from it.
        List<String> features = new ArrayList<String>();
        // Empty and null keys are mapped to the sentinel, matching how associations store them.
        String key = (Utility.isEmpty(credentialStoreKey)) ? NO_CREDENTIAL_STORE_KEY : credentialStoreKey;
        String loginFid = _sKeyToLoginFid.get(key);
        // Iterates over a snapshot, so associations made concurrently do not affect this pass.
        // Example: with a->K, b->K, login->K, c->L and "login" as K's login feature, a call with
        // "K" and false returns a and b in hash order.
        Map<String, String> fidToKeyCopy = new HashMap<String, String>(_sFidToKey);
        for(String fid : fidToKeyCopy.keySet()) {
          String csk = fidToKeyCopy.get(fid);
          // Key matching ignores case. When no login feature is recorded, loginFid is null and
          // equalsIgnoreCase(null) is false, so every matching feature is kept.
          if(csk.equalsIgnoreCase(key) && (includeLoginFeatures ||  !fid.equalsIgnoreCase(loginFid)) ) {
              features.add(fid);
          }
        }
        return features;
    }

    /**
     * This function returns the login feature id associated to the authentication platform that is associated to the feature id.
     * @param featureId The feature id.
     * @return The textId of the associated feature, or null if none could be found.
     */
    public static String getAssociatedLoginFeature(String featureId) {
        AuthenticationPlatform ap = lookupByFeatureId(featureId);
        // The lookup goes through the feature's platform, so every feature that resolves to the
        // same platform key gets the same login feature.
        return (null == ap) ? null : _sKeyToLoginFid.getOrDefault(ap.getCredentialStoreKey(), null);
    }

    /**
     * This function returns the login feature id associated to the credential store key.
     * @param credentialStoreKey The credential store key.
     * @return The textId of the associated feature, or null if none could be found.
     */
    public static String getLoginFeature(String credentialStoreKey) {
        // Empty keys are mapped to the sentinel, matching how associations store them.
        String csk = (Utility.isEmpty(credentialStoreKey)) ? NO_CREDENTIAL_STORE_KEY : credentialStoreKey;
        return _sKeyToLoginFid.getOrDefault(csk, null);
    }

    /**
     * This function returns the AuthenticationPlatform associated to the credential store key, or null if none exists.
     * @param credentialStoreKey The credential store key.
     * @return The associated AuthenticationPlatform, or null if none exists.
     */
    public static AuthenticationPlatformImpl lookupByCredentialStoreKey(String credentialStoreKey) {
        String csk = (Utility.isNotEmpty(credentialStoreKey)) ? credentialStoreKey : NO_CREDENTIAL_STORE_KEY;
        return _sKeyToPlatform.get(csk);
    }

    /**
     * This function returns the AuthenticationPlatform associated to feature. The feature id
     * is mapped to a credential store key and then the credential store key is mapped to 
     * an authentication platform.
     * @param featureId The feature id.
     */
    public static AuthenticationPlatformImpl lookupByFeatureId(String featureId) {
        String credentialStoreKey;
        // An unmapped non-empty feature id yields a null key, which is then passed on to the key
        // lookup.
        if(Utility.isNotEmpty(featureId)) {
          credentialStoreKey = _sFidToKey.get(featureId);
        }
        else {
          credentialStoreKey = NO_CREDENTIAL_STORE_KEY;
        }
        return lookupByCredentialStoreKey(credentialStoreKey);
    }

    /**
    * Removes one previously added login callback.
    * @param credentialStoreKey The credential store key.
    * @param loginCallback The login callback.
    */
   public static void removeLoginCallback(String credentialStoreKey, 
                                          LoginCallback loginCallback) {
     AuthenticationPlatform authPlatform = lookupByCredentialStoreKey(credentialStoreKey);
     if(null != authPlatform) {
       authPlatform.removeLoginCallback(loginCallback);
     }
   }
    
    /**
    * Removes one previously added logout callback.
    * @param credentialStoreKey The credential store key.
    * @param logoutCallback The logout callback.
    */
   public static void removeLogoutCallback(String credentialStoreKey, 
                                           LogoutCallback logoutCallback) {
     AuthenticationPlatform authPlatform = lookupByCredentialStoreKey(credentialStoreKey);
     if(null != authPlatform) {
       authPlatform.removeLogoutCallback(logoutCallback);
     }
   }

   /**
     * Used during the logout action, this method resets the current feature and all other
     * started features associated to the credential store key.
     * @param credentialStoreKey The input credential store key.
     * @param updateAppInfo If the 'updateApplicationInformation' call should be made.
     */
    public static void performPostLogoutActions(String credentialStoreKey,
                                                boolean updateAppInfo) {
        final String currentCSK = credentialStoreKey;
        final boolean updAppInfo = updateAppInfo;
        // The work is handed to the executor named "gotoAndResetFeatureThread", so this method can
        // return before any feature is reset. The post-login actions and resetLoginFeature submit
        // to the same executor name.
        ThreadUtil.getInstance().getSingleThreadExecutor("gotoAndResetFeatureThread").execute(
            new Runnable() {
                public void run() {
                    if(Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                     Trace.log(Utility.FrameworkLogger,
                               Level.FINE, 
                               AuthenticationPlatformUtility.class, 
                              "performPostLogoutActions", "Calling updateApplicationInformation");
                    }
                    
                    if(updAppInfo) {
                        AdfmfJavaUtilities.updateApplicationInformation(false);
                    }

                    FeatureContextManager fcm = FeatureContextManagerFactory.getInstance();
                    List<String> fidsList = getAssociatedFeatures(currentCSK, false);
                    String currentFid = fcm.getCurrentFeatureContextId();
                    
                    // Every associated non-login feature whose state id is 0 or more (a started
                    // one) is flagged first, so the reset loop below only touches started
                    // features.
                    for(String fid : fidsList) {
                      EmbeddedFeatureContext efc = (EmbeddedFeatureContext)fcm.getFeatureContext(fid);
                      if(efc.getCurrentStateId() >= 0) {
                          efc.setAuthenticationResetNeeded(true);
                      }
                    }

                    // The current feature is reset first and regardless of its flag. It is then
                    // removed from the list so the second loop does not reset it again.
                    int currentFeatureIndex = fidsList.indexOf(currentFid);
                    // Reset the current feature first.
                    if(currentFeatureIndex > -1) {
                        if(Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                          Trace.log(Utility.FrameworkLogger,
                                    Level.FINE, 
                                    AuthenticationPlatformUtility.class, 
                                    "performPostLogoutActions", "Resetting current feature: {0}", new Object[] {currentFid});
                        }
                        fidsList.remove(currentFeatureIndex);
                        EmbeddedToNativeRequest.resetFeature(currentFid, false);
                    }

                    for(String fid : fidsList) {
                        EmbeddedFeatureContext efc = (EmbeddedFeatureContext)fcm.getFeatureContext(fid);
                        if(efc.isAuthenticationResetNeeded()) {
                            if(Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                              Trace.log(Utility.FrameworkLogger,
                                        Level.FINE, 
                                        AuthenticationPlatformUtility.class, 
                                        "performPostLogoutActions", "Resetting non-current feature: {0}", new Object[] {fid});
                            }
                            EmbeddedToNativeRequest.resetFeature(fid, false);
                        }
                    }
                    // Data change events are flushed only after all resets have been issued.
                    AdfmfJavaUtilities.flushDataChangeEvent();
                }
            });
    }

    /**
     * Used during the login action, this method navigates the user from the login feature to the
     * feature that was requested and resets all started sliding window features associated
     * to the credential store key.
     * @param credentialStoreKey The credential store key.
     * @param isUserChangeEvent Whether or not the login is for a change user event.
     */
    public static void performPostLoginActions(String credentialStoreKey,
                                               boolean isUserChangeEvent) {
        final String currentCSK = credentialStoreKey;
        final boolean isUserChange = isUserChangeEvent;
        ThreadUtil.getInstance().getSingleThreadExecutor("gotoAndResetFeatureThread").execute(
            new Runnable() {
                public void run() {
                    if(Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                     Trace.log(Utility.FrameworkLogger,
                               Level.FINE, 
                               AuthenticationPlatformUtility.class, 
                               "performPostLoginActions", "Calling updateApplicationInformation");
                    }

                    // updateApplicationInformation runs exactly once per login: before navigation
                    // for a user change, and after it otherwise.
                    if(isUserChange) {
                        AdfmfJavaUtilities.updateApplicationInformation(false);
                    }
                    
                    FeatureContextManager fcm = FeatureContextManagerFactory.getInstance();
                    // The login feature is mapped back to the feature the user was switching to,
                    // as recorded by getContentFidForSwitch. Without a recorded switch the login
                    // feature itself comes back.
                    String contentFid = getLoginFeature(currentCSK);
                    String dstFid = getFidFromContentFid(contentFid);
                    if(Utility.isNotEmpty(dstFid)) {
                       String currentFid = FeatureContextManagerFactory.getInstance().getCurrentFeatureContextId();
                       // Navigation only happens while the login feature is still the current
                       // feature. If the user has moved elsewhere, no goto is performed.
                       if(contentFid.equals(currentFid)) {
                         FeatureContext fc = fcm.getFeatureContext(dstFid);
                         // The destination must exist and be available. After the goto, the login
                         // feature reset is queued as a separate task.
                         if(null != fc && fc.isAvailable()) {
                             AdfmfContainerUtilities.gotoFeature(dstFid);
                             resetLoginFeature(currentCSK);
                         } else {
                            if(Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                                 String msg = "Login was successfuly for credential store key {0}, but the destination feature {1} was invalid. Not performing a goto";
                                 Trace.log(Utility.FrameworkLogger,
                                           Level.FINE, 
                                           getClass(),
                                           "performPostLoginActions",
                                           msg, 
                                           new Object[] {currentCSK, dstFid});
                            }
                         }
                       } 
                    }
                    else if(Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                       String msg = "Login was successfuly for credential store key {0}, but no feature was found to navigate to. Staying on login feature {1}.";
                       Trace.log(Utility.FrameworkLogger,
                                 Level.FINE, 
                                 getClass(),
                                 "performPostLoginActions",
                                 msg, 
                                 new Object[] {currentCSK, contentFid});
                    }
                    
                    if(!isUserChange) {
                        AdfmfJavaUtilities.updateApplicationInformation(false);
                    }

                    List<String> fidsList = getAssociatedFeatures(currentCSK, false);
                    List<String> slidingFidsList = new ArrayList<String>();

                    // After login only sliding window features are reset, and only those whose
                    // state id is 0 or more.
                    for(String fid : fidsList) {
                        if(Utility.isSlidingWindow(fid)) {
                          slidingFidsList.add(fid);
                          EmbeddedFeatureContext efc = (EmbeddedFeatureContext)fcm.getFeatureContext(fid);
                          if(efc.getCurrentStateId() >= 0) {
                              efc.setAuthenticationResetNeeded(true);
                          }
                        }
                    }

                    for(String fid : slidingFidsList) {
                        EmbeddedFeatureContext efc = (EmbeddedFeatureContext)fcm.getFeatureContext(fid);
                        if(efc.isAuthenticationResetNeeded()) {
                            if(Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                              Trace.log(Utility.FrameworkLogger,
                                        Level.FINE, 
                                        AuthenticationPlatformUtility.class, 
                                        "performPostLoginActions", "Resetting sliding window feature: {0}", new Object[] {fid});
                            }
                            EmbeddedToNativeRequest.resetFeature(fid, false);
                        }
                    }
                    
                    AdfmfJavaUtilities.flushDataChangeEvent();
                }
            });
    }

    /**
     * This function resets the login feature associated to the credential store key.
     * @param credentialStoreKey The input credential store key.
     */
    public static void resetLoginFeature(String credentialStoreKey) {
        final String currentCSK = credentialStoreKey;
        ThreadUtil.getInstance().getSingleThreadExecutor("gotoAndResetFeatureThread").execute(
            new Runnable() {
                public void run() {
                    // The login feature is looked up when the task runs rather than when it is
                    // queued, so associations changed in between are seen.
                    String loginFid = getLoginFeature(currentCSK);
                    if(Utility.isNotEmpty(loginFid)) {
                        EmbeddedToNativeRequest.resetLoginFeature(loginFid);
                    }
                }
            });
    }
    
    /**
     * There is no null check, so a platform must be registered for the key (or for the sentinel
     * when the key is empty), otherwise this throws NullPointerException.
     */
    public static void timerExpirationNotification(String credentialStoreKey, String timer) {
        AuthenticationPlatform ap = lookupByCredentialStoreKey(credentialStoreKey);
        ap.timerExpirationNotification(timer);
    }

    /**
     * Returns what to show when switching to fid. This is fid itself if fid is empty, is its own
     * login feature, or is authenticated; otherwise it is fid's login feature. Example: switching
     * to "orders" while unauthenticated, with login feature "login", returns "login" and records
     * login->orders, which performPostLoginActions later uses to navigate to "orders".
     */
    public static String getContentFidForSwitch(String fid) {
        
        if (!Utility.isEmpty(fid) && !fid.equals(getAssociatedLoginFeature(fid)) ) {
            boolean authenticated = isFeatureAuthenticated(fid);
            
            String contentFid;
            if ( authenticated ) {
                contentFid = fid;
            } else {
                contentFid = getAssociatedLoginFeature(fid);
            }
            
            // contentFid is never null here, because isFeatureAuthenticated returns true whenever
            // no login feature is associated. Each switch overwrites the earlier entry for the
            // same content id, so only the latest target is kept.
            _sContentFidToFid.put(contentFid, fid);
            return contentFid;
       }
       
       return fid;
    }
    
    public static String getFidFromContentFid (String contentFid) {
        // A null id (no feature) and ids with no recorded switch map to themselves, and recorded
        // entries are never removed.
        if ( contentFid == null || !_sContentFidToFid.containsKey(contentFid) ) {
            return contentFid;
        }
        
        return _sContentFidToFid.get(contentFid);
    }
    
    /**
     * Empty ids, features without a login feature and features without a platform all count as
     * authenticated.
     */
    public static boolean isFeatureAuthenticated(String fid) {
        if ( Utility.isEmpty(fid) ) {
            return true;
        }
        
        String loginFeatureId = AuthenticationPlatformUtility.getAssociatedLoginFeature(fid);
        
        // Feature is not associated with any Authentication Platform. User is always authenticated.
        if (  Utility.isEmpty(loginFeatureId) ) {
            return true;
        }
               
        AuthenticationPlatform authPlatform = AuthenticationPlatformUtility.lookupByFeatureId(fid);

        boolean authenticated = true;
    
        if ( authPlatform != null ) {
            String connectionId = SecurityUtil.getConnectionId(authPlatform.getCredentialStoreKey());
            ConnectionCache.get(connectionId);
            
            authenticated = authPlatform.isUserAuthenticated();
            
            // An IDM platform must also report isValid before the feature counts as authenticated.
            if ( authenticated && (authPlatform instanceof IdmAuthenticationPlatform) ) {
                authenticated = ((IdmAuthenticationPlatform)authPlatform).isValid();
            }
        } 
        
        return authenticated;
    }

    /**
     * Sentinel that stands in for an empty credential store key, since ConcurrentHashMap rejects
     * null keys.
     */
    private static final String NO_CREDENTIAL_STORE_KEY = "NoCredentialStoreKey";

    /**
     * These maps are read on the executor thread while other threads may update them, so all of
     * them are concurrent maps.
     */
    private static final Map<String, String> _sContentFidToFid = new ConcurrentHashMap<String, String>();

    private static final Map<String, String> _sKeyToLoginFid   = new ConcurrentHashMap<String, String>();
    
    private static final Map<String, String> _sFidToKey        = new ConcurrentHashMap<String, String>();
    
    private static final Map<String, AuthenticationPlatformImpl> _sKeyToPlatform = new ConcurrentHashMap<String, AuthenticationPlatformImpl>();

    private static AuthenticationListener _sAuthListener = null;
}
