/*
 * Exposes the current user's authentication state, user name, roles and privileges as a read-only
 * scope. Each value is resolved on demand from the authentication platform found for the current
 * credential key. get() and two nested map thunks compute the user name or "true"/"false" strings
 * and cache them. toJSON sets a serializing flag under the instance lock so these lookups return
 * the cached values instead of evaluating again. Static helpers query a platform by an explicit
 * credential key and keep a class-wide concurrent cache of User objects, which cacheUserObjects
 * fills and getUserObjects and clearUserObjects read or remove.
 */
package oracle.adfmf.share.security;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import oracle.adfmf.container.environment.User;
import oracle.adfmf.framework.Scope;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.api.JSONSerializable;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.SecurityUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.impl.authentication.AuthenticationPlatformImpl;
import oracle.maf.impl.authentication.AuthenticationPlatformUtility;

/**
 * The constructor stores the role and privilege thunks. The authenticated and userName entries
 * enter the scope only after they are first read through get, because the public two-argument put
 * ignores its input and all writes go through super.put.
 */
public class SecurityContextImpl extends Scope
  implements SecurityContext, JSONSerializable
{
    /**
     * Method not supported by the scope. Values are read-only.
     * @param object
     * @param object1
     * @return null.
     */
    public Object put(Object object, Object object1) {
        // Method not supported. Values are read-only.
        return null;
    }
    
    /**
     * Outside serialization, authenticated and userName are recomputed on every call and the fresh
     * value is written back so a later toJSON can reuse it. During serialization a key already
     * present returns its stored value. An absent key still falls through, so if authenticated was
     * never read before toJSON, it is computed at that point. Any other key, including the two
     * thunk keys, comes straight from the scope.
     */
    @Override
    public Object get(Object object) {
        if(isSerializing() && this.containsKey(object)) {
            return super.get(object);
        }
        if(AUTHENTICATED_PROP.equals(object)) {
            String authResult = isAuthenticated();
            // Must use the three-argument super.put, because this class's own put discards its
            // arguments.
            super.put(AUTHENTICATED_PROP, authResult, false);
            return authResult;
        }
        if(USERNAME_PROP.equals(object)) {
            String userName = getUserName();
            super.put(USERNAME_PROP, userName, false);
            return userName;
        }

        return super.get(object);
    }
    
    /**
     * Map stored under USERGRANTEDPRIVILEGE_PROP: looking up a privilege name returns "true" or
     * "false". During serialization it returns only entries evaluated earlier, and null for names
     * never queried. The key is cast to String, so a key of another type fails with
     * ClassCastException.
     */
    private final class UserGrantedPrivilege_Thunk extends HashMap {

        @Override
        public Object get(Object object) {
            if(isSerializing()) {
                return super.get(object);
            }
            // Evaluate the privilege lazily and cache the "true"/"false" result
            String result = hasPrivilege((String)object);
            // Overwrites any earlier entry, so the cache holds the result of the latest evaluation
            // for that name.
            super.put(object, result);
            return result;
        }
        
    }    
    
    /**
     * Map stored under USERINROLE_PROP: looking up a role name returns "true" or "false", and
     * entries are cached the same way as in the privilege thunk. During serialization only roles
     * already evaluated are returned.
     */
    private final class UserInRole_Thunk extends HashMap {

        @Override
        public Object get(Object object) {
            if(isSerializing()) {
                return super.get(object);
            }
            // Evaluate the role lazily and cache the "true"/"false" result
            String result = isUserInRole((String)object);
            // Overwrites any earlier entry, so the cache holds the result of the latest evaluation
            // for that role.
            super.put(object, result);
            return result;
        }
        
    }    
    
    /**
     * The thunks have to be installed here. Without them, get for either key would fall through to
     * super.get and return nothing.
     */
    public SecurityContextImpl() {
        super("SecurityContext");
        super.put(USERGRANTEDPRIVILEGE_PROP, new UserGrantedPrivilege_Thunk(), false);
        super.put(USERINROLE_PROP, new UserInRole_Thunk(), false);
    }

    @Override
    public Object toJSON() throws Exception {
        // Holding the instance lock makes other threads' isSerializing calls wait until the flag
        // is cleared, so they never see it set in the middle of a serialization. This thread
        // re-enters the lock freely.
        synchronized(this) {
            _serializing = true;
            Object returnValue = null;
            try {
                // Every property is read through this.get, so values already cached are reused
                // rather than re-evaluated while the flag is set.
                String[] props = new String[]{AUTHENTICATED_PROP,USERGRANTEDPRIVILEGE_PROP,USERINROLE_PROP,USERNAME_PROP};
                HashMap<String, Object> propMap = new HashMap<String, Object>();
                for(int i = 0; i < props.length; ++i) {
                    Object value = this.get(props[i]);
                    propMap.put(props[i], value);
                }
                returnValue = JSONBeanSerializationHelper.toJSON((Object)propMap);                
            }
            finally {
                // Cleared in finally so that a failed serialization does not leave every later
                // lookup stuck returning cached values.
                _serializing = false;
            }
            return returnValue;
        }
    }

    /**
     * Synchronized on the same lock that toJSON holds, so callers on other threads block while
     * serialization is in progress.
     */
    protected synchronized boolean isSerializing() {
        return _serializing;
    }

    /**
     * get the user name from the current user
     * @return  The user name
     * @throws AdfException
     */
    public String getUserName() throws AdfException {
        boolean isLogFine = Utility.FrameworkLogger.isLoggable(Level.FINE);
        if (isLogFine) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                      "getUserName", "");
        }
        // A null or empty key means the feature is not secured; the platform is then never
        // consulted and the result is "".
        String credentialKey = SecurityUtil.getCurrentCredentialKey();
        String userName = null;
        if (Utility.isNotEmpty(credentialKey)) {
            AuthenticationPlatformImpl ap =
                AuthenticationPlatformUtility.lookupByCredentialStoreKey(credentialKey);
            userName = ap.getUserName();
        }
        if (isLogFine) {
            if (Utility.isEmpty(credentialKey)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                          "getUserName", "No current credential key. The feature is not secured.");
            }
            if (Utility.isEmpty(userName)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                          "getUserName", "Returning 'empty' userName for credential key ''{0}''.", new Object[] {credentialKey});
            } else {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                          "getUserName", "Returning userName ''{0}'' for credential key ''{1}''.", new Object[] {userName, credentialKey});
            }
        }
        // Never returns null: a missing name becomes "", so callers and the cached scope entry
        // always hold a string.
        return userName == null ? "" : userName;
    }
    
    /**
     * returns whether the current user has the given role.
     * @param role
     * @return  "true" if the user has this role, "false" otherwise
     * @throws AdfException
     */
    public String isUserInRole(String role) throws AdfException {
        boolean isLogFine = Utility.FrameworkLogger.isLoggable(Level.FINE);
        if (isLogFine) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                      "isUserInRole", "");
        }
        String credentialKey = SecurityUtil.getCurrentCredentialKey();
        // Stays "false" when there is no credential key, so an unsecured feature reports no roles.
        String userInRole = "false";
        if (Utility.isNotEmpty(credentialKey)) {
            AuthenticationPlatformImpl ap =
                AuthenticationPlatformUtility.lookupByCredentialStoreKey(credentialKey);
            @SuppressWarnings("unchecked")
            Map<String, String> roles = (Map<String, String>)ap.get(USERINROLE_PROP);
            if (roles.containsKey(role)) {
                userInRole = "true";
            }
        }
        if (isLogFine) {
            if (Utility.isEmpty(credentialKey)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                          "isUserInRole", "No current credential key. The feature is not secured.");
            }
            if ("true".equals(userInRole)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                          "isUserInRole", "User for credential key ''{0}'' has role ''{1}''.", new Object[] {credentialKey, role});
            } else {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                          "isUserInRole", "User for credential key ''{0}'' does not have role ''{1}''.", new Object[] {credentialKey, role});
            }
        }

        return userInRole;
    }
    
    /**
     * returns whether the current user has the given privilege.
     * @param privilege
     * @return  "true" if the user has this privilege, "false" otherwise
     * @throws AdfException
     */
    public String hasPrivilege(String privilege) throws AdfException {
        boolean isLogFine = Utility.FrameworkLogger.isLoggable(Level.FINE);
        if (isLogFine) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                      "hasPrivilege", "");
        }
        String credentialKey = SecurityUtil.getCurrentCredentialKey();
        // Stays "false" when there is no credential key, so an unsecured feature reports no
        // privileges.
        String userHasPrivilege = "false";
        if (Utility.isNotEmpty(credentialKey)) {
            AuthenticationPlatformImpl ap =
                AuthenticationPlatformUtility.lookupByCredentialStoreKey(credentialKey);
            @SuppressWarnings("unchecked")
            Map<String, String> privileges = 
                (Map<String, String>)ap.get(USERGRANTEDPRIVILEGE_PROP);
            // Only key presence counts; the value stored for the privilege is never read.
            if (privileges.containsKey(privilege)) {
                userHasPrivilege = "true";
            }
        }
        if (isLogFine) {
            if (Utility.isEmpty(credentialKey)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                          "hasPrivilege", "No current credential key. The feature is not secured.");
            }
            if ("true".equals(userHasPrivilege)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                          "hasPrivilege", "User for credential key ''{0}'' has privilege ''{1}''.", new Object[] {credentialKey, privilege});
            } else {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                          "hasPrivilege", "User for credential key ''{0}'' does not have privilege ''{1}''.", new Object[] {credentialKey, privilege});
            }
        }
        return userHasPrivilege;
    }
    
    /**
     * Checks whether the current user is authenticated.
     * @return Whether the current user is authenticated or not.
     */
    @Override
    public String isAuthenticated() throws AdfException {
        boolean isLogFine = Utility.FrameworkLogger.isLoggable(Level.FINE);
        if (isLogFine) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                      "isAuthenticated", "");
        }
        String credentialKey = SecurityUtil.getCurrentCredentialKey();
        boolean isUserAuthenticated = false;
        if (Utility.isNotEmpty(credentialKey)) {
            AuthenticationPlatformImpl ap =
                AuthenticationPlatformUtility.lookupByCredentialStoreKey(credentialKey);
            // Only consulted when a credential key exists; otherwise the user counts as
            // unauthenticated.
            isUserAuthenticated = ap.isUserAuthenticated();
        }
        if (isLogFine) {
            if (Utility.isEmpty(credentialKey)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                          "isAuthenticated", "No current credential key. The feature is not secured.");
            }
            if (isUserAuthenticated) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                          "isAuthenticated", "User is authenticated for credential key ''{0}''.",
                          new Object[] { credentialKey });
            } else {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                          "isAuthenticated", "User is not authenticated for credential key ''{0}''.",
                          new Object[] { credentialKey });
            }
        }
        // Returned as a string, matching the "true"/"false" form the thunks use for roles and
        // privileges.
        return isUserAuthenticated ? "true" : "false";
    } 

    /**
     * Returns the actual authentication mode for the given credential key.
     * @param credentialKey
     * @return the actual authentication mode
     */
    public static String getActualAuthMode(String credentialKey) {
        boolean isLogFine = Utility.FrameworkLogger.isLoggable(Level.FINE);
        if (isLogFine) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityContextImpl.class,
                      "getActualAuthMode", "Credential key passed ''{0}''.",
                      new Object[] { credentialKey });
        }
        // Unlike the instance methods, this uses the caller's key rather than the current one, and
        // it does not check the key for emptiness before the lookup.
        AuthenticationPlatformImpl ap =
            AuthenticationPlatformUtility.lookupByCredentialStoreKey(credentialKey);
        String actualAuthMode = ap.getActualAuthMode();
        if (isLogFine) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityContextImpl.class,
                      "getActualAuthMode", "Actual auth mode for credential key ''{0}'' is ''{1}''.",
                      new Object[] { credentialKey, actualAuthMode });
        }
        return actualAuthMode;
    } 

    /**
     * get whether the user has a server session
     * @param credentialKey
     * @return  true if the user has server session, false otherwise
     */
    public static boolean hasServerSession(String credentialKey) {
        boolean isLogFine = Utility.FrameworkLogger.isLoggable(Level.FINE);
        if (isLogFine) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityContextImpl.class,
                      "hasServerSession", "Credential key passed ''{0}''.",
                      new Object[] { credentialKey });
        }
        AuthenticationPlatformImpl ap =
            AuthenticationPlatformUtility.lookupByCredentialStoreKey(credentialKey);
        // A server session here means the platform reports the user as authenticated remotely,
        // which is separate from the local check in isAuthenticated.
        boolean isRemoteUserAuthenticated = ap.isUserAuthenticatedRemotely();
        if (isLogFine) {
            if (isRemoteUserAuthenticated) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityContextImpl.class,
                          "hasServerSession", "User has a server session for credential key ''{0}''.",
                          new Object[] { credentialKey });
            } else {
                Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityContextImpl.class,
                          "hasServerSession", "User does not have a server session for credential key ''{0}''.",
                          new Object[] { credentialKey });                
            }
        }
        return isRemoteUserAuthenticated;
    }
    
    /**
     * Get the cached user objects for a given credential key.
     * @param credentialKey
     * @return Simple user object, or <code>null</code> if none.
     */
    public static User getUserObjects(String credentialKey) {
        // A backing ConcurrentHashMap rejects null keys, so a null credential key throws
        // NullPointerException instead of returning null.
        User user = 
            _sUserObjects.get(credentialKey);
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityContextImpl.class,
                        "getUserObjects", "Returning user object ''{0}'' for credential key ''{1}''.",
                        new Object[] { user, credentialKey });        
        }
        return user;
    }

    /**
     * Clear the cached user objects for a given credential key.
     * @param credentialKey
     * @return Previously cached user, or <code>null</code> if none.
     */
    public static User clearUserObjects(String credentialKey) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityContextImpl.class,
                      "clearUserObjects", "Clearing user objects for credential key ''{0}''.",
                      new Object[] { credentialKey });                
        }
        // Returns the removed User so the caller can still inspect it; a key that is not cached
        // yields null.
        return _sUserObjects.remove(credentialKey);            
    }
    
    /**
     * Cache the user's name, privileges and roles for the given credential key.
     * @param credentialKey
     * @param ap
     * @return cached user, never <code>null</code>.
     */
    public static User cacheUserObjects(String credentialKey, AuthenticationPlatformImpl ap) {
        boolean isLogFine = Utility.FrameworkLogger.isLoggable(Level.FINE);
        if (isLogFine) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityContextImpl.class,
                      "cacheUserObjects", "");
        }
        // The old entry is dropped first. If reading the platform's data fails below, no stale
        // user is left cached for this key.
        _sUserObjects.remove(credentialKey);
        String userName = ap.getUserName();
        @SuppressWarnings("unchecked")
        Set<String> privileges = 
            ((Map<String, String>)ap.get(USERGRANTEDPRIVILEGE_PROP)).keySet();
        @SuppressWarnings("unchecked")
        Set<String> roles =
            ((Map<String, String>)ap.get(USERINROLE_PROP)).keySet();

        if (userName == null) {
            userName = "";
        }
        if (isLogFine) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityContextImpl.class,
                      "cacheUserObjects", "Creating user object with "
                                        + "[userName: ''{0}'', privileges: ''{1}'', roles: ''{2}''] "
                                        + "for credential key ''{3}''.",
                      new Object[] { userName, privileges, roles, credentialKey });
        }        
        User user = new User();
        user.setUsername(userName);
        // Empty sets leave privileges or roles unset on the User rather than storing zero-length
        // arrays.
        if (!privileges.isEmpty()) {
            user.setPrivileges(privileges.toArray(new String[privileges.size()]));
        }
        if (!roles.isEmpty()) {
            user.setRoles(roles.toArray(new String[roles.size()]));
        }

        // Finally, before leaving, register the user in the mapping.
        _sUserObjects.put(credentialKey, user);

        // The returned instance is the same object now held in the cache, so later changes to it
        // are seen by getUserObjects.
        return user;
    }    
    
    /**
     * Static map to hold User instances keyed by credential key.
     */
    private static final Map<String, User> _sUserObjects =
        new ConcurrentHashMap<String, User>();
    
    // Set while serializing to JSON so that the thunks return cached values
    // instead of evaluating them.
    private boolean _serializing = false;
    
    /**
     * Encapsulated user property.
     */
    public static final String USERNAME_PROP = "userName";
    /**
     * Encapsulated role shim.
     */
    public static final String USERINROLE_PROP = "userInRole";
    /**
     * Encapsulated privilege granted shim.
     */
    public static final String USERGRANTEDPRIVILEGE_PROP = "userGrantedPrivilege";
    /**
     * Encapsulated authenticated property.
     */
    public static final String AUTHENTICATED_PROP = "authenticated";
}
