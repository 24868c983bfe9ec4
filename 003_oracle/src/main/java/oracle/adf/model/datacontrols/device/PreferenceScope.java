package oracle.adf.model.datacontrols.device;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.adfmf.cache.TimeoutCache;
import oracle.adfmf.container.environment.Environment;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.Scope;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.contract.adf.NameValuePair;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.InternalUtility;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/** Place preference objects in a transient scope.
 */
public class PreferenceScope extends Scope {
    private static final long serialVersionUID = -5525537869648817072L;
    /**
     * Cache duration for every preference stored through the two-argument putCachedPreference,
     * which is the only path Preferences uses.
     */
    static private long FOREVER = -1;
    private static final String HANDLER_CLASS = "oracle.adf.model.datacontrols.device.PreferencesHandler";
    private static final String GET_PREFERENCES_METHOD = "getPreferences";
    private static final String SET_PREFERENCE_METHOD = "setPreference";
    private static final String PREFERENCE_KEY_KEY = "name";
    private static final String PREFERENCE_VALUE_KEY = "value";
    /**
     * get() compares against the same literal and returns the whole root map for it instead of
     * looking it up.
     */
    private static final String PREFERENCE_OBJECT_KEY = "_preferences";

    /**
     * Root of the preference tree; its branch name is empty, so top-level keys are not qualified.
     */
    private Preferences preferencesMap = new Preferences();
    protected TimeoutCache timeoutCache = new TimeoutCache();
    /**
     * Plain flags, not counters: each overload sets its flag on entry and clears it in finally, so
     * after a nested call returns the flag is already false. Preferences.get and Preferences.put
     * read them to decide whether to reach the native layer.
     */
    private boolean populatingPreferencesMapFlag = false;
    private boolean nativeIsSynchronizingFlag = false;

    /**
     * Every map method and refreshPreferences lock this shared instance rather than this, so a
     * separately constructed PreferenceScope still serializes with it while keeping its own map
     * and cache.
     */
    private static final PreferenceScope sInstance = new PreferenceScope();

    public final static PreferenceScope getInstance() {
        return sInstance;
    }
    
    public PreferenceScope() {
        super("preferenceScope");
    }

    public PreferenceScope(String branchName) {
        super("preferenceScope");
    }

    /**
     * Re-applies the whole environment preference map. Lock order is the scope instance first,
     * then a Preferences branch; get follows the same order, so new code should not lock a branch
     * before the scope.
     */
    public static void refreshPreferences() {
        PreferenceScope ps = getInstance();
        
        // Synchronized since a refresh may come from multiple threads, which could
        // corrupt the map.
        synchronized (ps) {
            Environment env = EmbeddedToNativeRequest.getEnvironment();
            ps.populatePreferencesMap(env.getPreferences());
        }
    }

    /**
     * Keys that are not EL-aware are dropped without an error; only EL-aware keys reach the tree,
     * through the EL setter.
     */
    private void setElPrefValue(String curPrefKey, Object curPrefValue)
    {
            // If the preference is stored as a preference object, store its value in the Scope as a EL-aware
            // entry so that it will be accessible from features using EL.
            if (InternalUtility.isPrefKeyElAware(curPrefKey))
            {
                // Create an EL-referenceable version of the preference key and set it to the current value.
                String expression = InternalUtility.makePrefKeyEl(curPrefKey);
                AdfmfJavaUtilities.setELValue(expression, curPrefValue);
            }
    }
    
    /**
     * Key is fully qualified within the tree. Keys that are not EL-aware produce no event.
     */
    protected static void emitPropertyChange(String key, Object oldValue, Object newValue)
    {
        // Generate an event so that the EL value expression used to resolve the preference key
        // will invoke a set operation on the EL.
        if (InternalUtility.isPrefKeyElAware(key))
        {
            // Add the property change event to the current set of events for replay in cases
            // of disconnected operation.
            PreferenceScope instance = getInstance();
            // For key "app.theme" this gives "preferenceScope.app.theme".
            String fqk = instance.scopeName + "." + key; 
            PropertyChangeEvent pce = new PropertyChangeEvent(instance, fqk, oldValue, newValue);
            EmbeddedFeatureContextManager fcm = (EmbeddedFeatureContextManager)FeatureContextManagerFactory.getInstance();
            fcm.addApplicationPropertyChangeEvent(pce);
            
            // Fire the property change event immediately.
            instance.propertyChangeSupport.firePropertyChange(pce);
        }
    }
    
    protected void setPopulatingPreferencesMapFlag()
    {
        this.populatingPreferencesMapFlag = true;
    }
    
    protected void clearPopulatingPreferencesMapFlag()
    {
        this.populatingPreferencesMapFlag = false;
    }
    
    protected boolean isPopulatingPreferencesMap()
    {
        return this.populatingPreferencesMapFlag;
    }
    
    protected void setNativeIsSynchronizingFlag()
    {
        this.nativeIsSynchronizingFlag = true;
    }
    
    protected void clearNativeIsSynchronizingFlag()
    {
        this.nativeIsSynchronizingFlag = false;
    }
    
    protected boolean isNativeIsSynchronizingFlag()
    {
        return this.nativeIsSynchronizingFlag;
    }
    
    /**
     * First retrieve the preferences from the native layer, then populate the local cache.
     */
    protected void populatePreferencesMap(String keyStem) {
        // The flag is set before the native call so that branches missing from the tree are
        // created empty by Preferences.get instead of triggering another native fetch. Any
        // failure, including from the container call, becomes ADF-MF-11036.
        try
        {
            // Set the "I'm populating the preferences map" flag.
            setPopulatingPreferencesMapFlag();
            
            populatePreferencesMap(keyStem, getNativePreferences(keyStem));
        } 
        catch (Exception e) {
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                           "ADF-MF-11036", new Object[]{e.getLocalizedMessage()});
        }
        finally
        {
            // Clear the "I'm populating the preferences map" flag.
            clearPopulatingPreferencesMapFlag();
        }
    }

    /** Given a hash map of key/value pairs returned from the native layer,
     * reset the corresponding preference values.     
     */
    public void populatePreferencesMap(HashMap preferences) {
        // A failing key is logged and skipped, so the others still apply; keys must be Strings,
        // and a non-String key is logged like any other failure. A null map only toggles the flag.
        try
        {
            // Set the "I'm populating the preferences map" flag.
            setPopulatingPreferencesMapFlag();

            if (preferences != null) {
                Iterator ki = preferences.keySet().iterator();
    
                // Iterate over the preferences to be placed into the preferences
                // map and inserting or replacing the current value.
                while (ki.hasNext()) {
                    try {
                        String k = (String) ki.next();
                        Object v = preferences.get(k);
                        setElPrefValue(k, v);
                    }
                    catch(Throwable t)
                    {
                        AdfException e = new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                                       "ADF-MF-11036", new Object[]{t.getLocalizedMessage()});
                        Trace.log(Utility.FrameworkLogger, getClass(), "populatePreferencesMap", e);
                    }
                }
            }
        }
        finally
        {
            // Clear the "I'm populating the preferences map" flag.
            clearPopulatingPreferencesMapFlag();
        }
    }
    
    /** Synchronize the client-side preferences map.
     * Given a hash map of key/value pairs returned from the native layer,
     * reset the corresponding preference values, also setting a flag so that
     * the values are not pushed back to the native layer.
     */
    public void synchronizePreferencesMap(HashMap preferences) 
    {
        // Same loop as populatePreferencesMap(HashMap), but under the synchronizing flag, which
        // makes Preferences.put emit the change without pushing it back. The populating flag stays
        // clear, so a branch missing from the tree is fetched from the native layer while the
        // value is set.
        try
        {
            // Set the "I'm synchronizing the preferences map" flag.
            setNativeIsSynchronizingFlag();
    
            if (preferences != null) 
            {
                Iterator ki = preferences.keySet().iterator();
    
                // Iterate over the preferences to be placed into the preferences
                // map and inserting or replacing the current value.
                while (ki.hasNext()) {
                    try {
                        String k = (String) ki.next();
                        Object v = preferences.get(k);
                        setElPrefValue(k, v);
                    }
                    catch(Throwable t) {
                        AdfException e = new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                                       "ADF-MF-11036", new Object[]{t.getLocalizedMessage()});
                        Trace.log(Utility.FrameworkLogger, getClass(), "synchronizePreferencesMap", e);
                    }
                }
            }
        }
        finally
        {
            // Clear the "I'm synchronizing the preferences map" flag.
            clearNativeIsSynchronizingFlag();
        }
    }

    /**
     * The whole map, not one of its entries, becomes the value of keyStem. A null map stores
     * nothing.
     */
    protected void populatePreferencesMap(String keyStem, HashMap preferences) {
        try
        {
            // Set the "I'm populating the preferences map" flag.
            setPopulatingPreferencesMapFlag();
            if (preferences != null) {
                // Create an EL-referenceable version of the preference key and set it to the current value.
                getInstance().setElPrefValue(keyStem, preferences);
            }
        } 
        catch (Exception e) {
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                           "ADF-MF-11036", new Object[]{e.getLocalizedMessage()});
        }
        finally
        {
            // Clear the "I'm populating the preferences map" flag.
            clearPopulatingPreferencesMapFlag();
        }
    }

    /**
     * Each element is read as a record with "name" and "value"; records with a null value are
     * skipped, so they never overwrite an existing preference. Null or empty arrays do nothing.
     */
    protected void populatePreferencesMap(String keyStem, HashMap[] preferences) {
        Object curPrefValue;
        String curPrefKey;
        
        try
        {
            // Set the "I'm populating the preferences map" flag.
            setPopulatingPreferencesMapFlag();

            if (preferences != null && preferences.length > 0) {
                for (int curPref = 0; curPref < preferences.length; curPref++) {
                    curPrefKey = (String)preferences[curPref].get(PREFERENCE_KEY_KEY);
                    curPrefValue = preferences[curPref].get(PREFERENCE_VALUE_KEY);
        
                    if (curPrefValue != null) {
                        // Create an EL-referenceable version of the preference key and set it to the current value.
                        getInstance().setElPrefValue(curPrefKey, curPrefValue);
                    }
                }
            }
        } 
        catch (Exception e) {
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                           "ADF-MF-11036", new Object[]{e.getLocalizedMessage()});
        }
        finally
        {
            // Clear the "I'm populating the preferences map" flag.
            clearPopulatingPreferencesMapFlag();
        }
    }

    /**
     * Applies every returned record, then reads the key back through the tree, so the result
     * reflects what the EL setters stored.
     */
    protected Object getNativePreference(String key) {
        HashMap[] pref = getNativePreferences(key);

        for (int i=0; i<pref.length; i++) {

            populatePreferencesMap(key, new HashMap[] { pref[i] });
        }

        return get(key);
    }

    protected HashMap[] getNativePreferences(String keyStem) {
        HashMap[] preferences = (HashMap[])AdfmfContainerUtilities.invokeContainerMethod(HANDLER_CLASS,
                                                                                GET_PREFERENCES_METHOD,
                                                                                new String[] { keyStem });
        
        return preferences;
    }

    /**
     * The default of 1 is replaced by whatever the JSON conversion yields. A conversion failure
     * logs the exception class at SEVERE, and the message at FINE only when SEVERE is loggable,
     * then throws ADF-MF-11038.
     */
    protected Integer putNativePreference(String key, Object value) {
        
        Integer success = new Integer(1);
        
        NameValuePair preferenceNvp = new NameValuePair();
        preferenceNvp.setName(key);
        preferenceNvp.setValue(value);
        Object[] preferenceParam = { preferenceNvp };
        
        Object result =
            AdfmfContainerUtilities.invokeContainerMethod(HANDLER_CLASS,
                                                          SET_PREFERENCE_METHOD,
                                                          preferenceParam);
        
        try
        {
            success = (Integer)JSONBeanSerializationHelper.fromJSON(Integer.class, result);
        } 
        catch (Exception e) {
            
            if( Utility.FrameworkLogger.isLoggable( Level.SEVERE ) ) {
                Trace.logSevere( Utility.FrameworkLogger, PreferenceScope.class, "putNativePreference",
                                 "oracle.adfmf.resource.CDCErrorBundle",
                                 "ADF-MF-11060", new Object[] { e.getClass().getName() } );
                Trace.log( Utility.FrameworkLogger, Level.FINE, PreferenceScope.class, "putNativePreference",
                           e.getLocalizedMessage() );
            }
            
            throw new AdfException( "ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                     "ADF-MF-11038", new Object[] { e.getLocalizedMessage() } );
        }
        
        return success;
    }

    private void putCachedPreference( String key, Object value, long cacheDuration) {
        timeoutCache.put(key, value, cacheDuration);
    }

    protected void putCachedPreference( String key, Object value) {
        putCachedPreference( key, value, FOREVER);
    }

    protected Object getCachedPreference( String key) {
        return getCachedPreference(key, false);
    }
    
    /**
     * Stale reads are off unless asked for; Preferences.put and the dump methods ask for them.
     */
    protected Object getCachedPreference( String key, boolean allowStaleReads) {
        return timeoutCache.get( key, allowStaleReads);
    } 

    /**
     * The lock stays held while Preferences.get may call into the native layer.
     */
    public Object get(Object key) {
        // Synchronized since the map may be populated from the native layer while
        // other requests are reading it.
        synchronized (getInstance()) {
            return "_preferences".equals(key) ? preferencesMap : preferencesMap.get(key);
        }
    }

    /**
     * The key must be a String; the value goes through Preferences.put, which needs it non-null.
     */
    public Object put(Object key, Object value) {
        synchronized (getInstance())
        {
            return preferencesMap.put((String)key, value);
        }
    }

    /**
     * Only the tree is cleared; cached values stay in timeoutCache.
     */
    public void clear() {
        synchronized (getInstance())
        {            
            preferencesMap.clear();
        }
    }

    public boolean containsKey(Object key)
    {
        synchronized (getInstance())
        {            
            return preferencesMap.containsKey(key);
        }
    }

    public boolean containsValue(Object value) 
    {
        synchronized (getInstance())
        {            
            return preferencesMap.containsValue(value);
        }
    }
    
    /**
     * The lock covers only obtaining the view; callers iterating it must hold the scope instance
     * lock themselves to keep out concurrent populates.
     */
    @SuppressWarnings("unchecked")
    public Set entrySet() 
    {
        synchronized (getInstance())
        {            
            // TODO: Need to return an immutable Set
            return preferencesMap.entrySet();
        }
    }

    public boolean isEmpty() {
        synchronized (getInstance())
        {            
            return preferencesMap.isEmpty();
        }
    }

    public Set keySet() 
    {
        synchronized (getInstance())
        {            
            // TODO: Need to return an immutable Set
            return preferencesMap.keySet();
        }
    }

    @SuppressWarnings("unchecked")
    public void putAll(Map map) 
    {
        synchronized (getInstance())
        {            
            preferencesMap.putAll(map);
        }
    }

    public Object remove(Object key) 
    {
        synchronized (getInstance())
        {            
            return preferencesMap.remove(key);
        }
    }

    public int size() 
    {
        synchronized(getInstance())
        {            
            return preferencesMap.size();
        }
    }

    public Collection values() 
    {
        synchronized (getInstance())
        {            
            // TODO: Need to return an immutable Collection
            return preferencesMap.values();
        }
    }

    /**
     * Stale values are read too, so expired entries are listed; output goes to stdout and any
     * exception is printed, not thrown.
     */
    protected void logDumpCache() 
    {
        try
        {
            @SuppressWarnings("unchecked")
            Set keys = getInstance().timeoutCache.keySet();
            
            System.out.print("\n\n*** Dumping the PreferenceScope cache {\n");
            Iterator k = keys.iterator();
            
            while (k.hasNext()) 
            {
                String key = (String)k.next();

                Object value = getInstance().timeoutCache.get(key, true);
    
                System.out.print("\n==> " + key + " : " + getInstance().getDisplayValue(value));
            }
    
            System.out.println("\n}");
        }
        catch (Exception e)
        {
            System.out.println("\nlogDumpCache exception: " + e.getMessage());
        }

        return;        
    }
    
    /**
     * Prints each native value beside the cached one for the same key, with stale cache reads
     * allowed.
     */
    protected void logDumpNativePrefs(HashMap[] nativePrefs) 
    {
        try
        {
            Object curPrefValue;
            String curPrefKey;
            
            System.out.print("\n\n*** Dumping the retrieved native preferences {\n");
    
            if (nativePrefs != null) 
            {
                for (int curPref = 0; curPref < nativePrefs.length; curPref++) 
                {
                    curPrefKey = (String)nativePrefs[curPref].get(PREFERENCE_KEY_KEY);
                    curPrefValue = nativePrefs[curPref].get(PREFERENCE_VALUE_KEY);
                    
                    Object cachedPrefValue = getInstance().getCachedPreference(curPrefKey, true);
        
                    System.out.print("\n==> " + curPrefKey + " : ");
                    System.out.print(getInstance().getDisplayValue(curPrefValue) );
                    System.out.print(" (cache=" + getInstance().getDisplayValue(cachedPrefValue) + ")");
    
                }
            }
            System.out.println("\n}");
        }
        catch (Exception e)
        {
            System.out.println("\nlogDumpNativePrefs exception: " + e.getMessage());
        }
        
        return;        
    }
    
    /**
     * Null prints as "(null)".
     */
    protected String getDisplayValue(Object value)
    {
        String displayValue = "(null)"; 
        
        if (value != null) displayValue = value.toString();
        
        return displayValue;
    }
}
