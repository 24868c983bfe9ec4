package oracle.adf.model.datacontrols.device;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.InternalUtility;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * A node in the preference tree. Child branches are stored as Preferences values; a leaf is stored
 * as a null placeholder whose value lives in the PreferenceScope cache under its fully qualified
 * key.
 */
public class Preferences extends HashMap<String,Object> {
    private static final long serialVersionUID = -5225531119645817072L;

    /**
     * Fully qualified path of this node, "" for the root.
     */
    private final String branchName;

    private transient PropertyChangeSupport propertyChangeSupport = 
        new PropertyChangeSupport(this);

    public Preferences() {
        super();
        branchName = "";
    }

    public Preferences(String branchName) {
        super();
        this.branchName = branchName;
    }

    private String getBranchName() {
        return branchName;
    }

    /**
     * Returns the child branch or the preference value for the key, loading it from the
     * cache or the native layer when needed.
     */
    public Object get(Object keyObj) {
        // Returns a branch, a leaf value from the cache or native layer, or null for an unknown
        // key.
        String key = (String)keyObj;

        Object value;

        String fullyQualifiedKey = getFullyQualifiedKey(key);

        // Synchronized since keys may be modified from another thread while being read.
        boolean hasKey;
        synchronized (this) {
            hasKey = containsKey(key);
        }
        if (!hasKey) {
            // Checked again under this node's lock so only one thread creates a branch or fetches
            // natives for a key.
            synchronized (this) {
                if (!containsKey(key)) {
                    // While populating, any unknown key becomes an empty branch, so EL paths
                    // resolve without another native fetch.
                    if (PreferenceScope.getInstance().isPopulatingPreferencesMap()) {
                        Preferences newChildMap = new Preferences(fullyQualifiedKey);
                        super.put(key, newChildMap);
                        // Fire the property change event.
                        propertyChangeSupport.firePropertyChange(key, null, newChildMap);
                    } else {
                        // Otherwise fetch the subtree from the native layer and check again.
                        PreferenceScope.getInstance().populatePreferencesMap(fullyQualifiedKey);
                        
                        if (!containsKey(key)) {

                            // Outside an EL set an unknown key yields null with a warning; only
                            // during an EL set can it become an empty branch, and only if the key
                            // plus a trailing dot is EL-aware.
                            MafElContext context = EmbeddedFeatureContextManager.getInstance().getMafELContext();
    
                            // Make sure it's safe to populate the value itself.
                            if (!context.isResolvingSetValue()) {
                                                    
                                if( Utility.FrameworkLogger.isLoggable( Level.WARNING ) ) {
                                  
                                    Trace.logWarning( Utility.FrameworkLogger, Preferences.class, "get",
                                                    "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40026" );
                                    Trace.log( Utility.FrameworkLogger, Level.FINE, 
                                             Preferences.class, "get",
                                             "Unknown preference: {0}, returned null",
                                                  new Object[] { fullyQualifiedKey });
                                }
                                
                                return null;
                            }
    
                            // It's possible that no preference was returned, but this preference node is still a
                            // container for other preferences. In this case, we want to create an empty
                            // sub-branch of the retrieved objects.
                            if (InternalUtility.isPrefKeyElAware(fullyQualifiedKey  + "."))
                            {
                                Preferences newChildMap = new Preferences(fullyQualifiedKey);
                                super.put(key, newChildMap);
                                // Fire the property change event.
                                propertyChangeSupport.firePropertyChange(key, null, newChildMap);
                            }
                        }
                    }
                }
            }
        }

        synchronized (this) {
            value = super.get(key);
            hasKey = containsKey(key);
        }

        // A key that is absent, or holds a non-null value directly, gives null; only a null
        // placeholder is resolved as a leaf.
        if (value instanceof Preferences) {
            return (Preferences)value;
        } 
        else if (!hasKey || value != null)
        {
            return null;
        }
        else 
        {
            try {
                // Cache first, without stale reads; on a miss the native layer is queried.
                value = PreferenceScope.getInstance().getCachedPreference(fullyQualifiedKey);
                if (value==null) {
                    value = PreferenceScope.getInstance().getNativePreference(fullyQualifiedKey);
                }
                return value;
            } catch (AdfException e) {
                throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                        "ADF-MF-11039", new Object[] {e.getLocalizedMessage()});
            }

        }

    }

    /**
     * Value must be non-null. The previous value comes from the cache with stale reads; an equal
     * value changes nothing and fires no event. Returns the previous cached value, not the map
     * entry.
     */
    public Object put(String key, Object value) {
        Object previousValue;

        String fullyQualifiedKey = getFullyQualifiedKey(key);

        PreferenceScope prefScope = PreferenceScope.getInstance();
        
        // Retrieve the prior value from the preference cache.
        previousValue = prefScope.getCachedPreference(fullyQualifiedKey, true);

        synchronized (this) {

            // Don't do this stuff if the value didn't change.
            if (!value.equals(previousValue))
            {
                // If the value has not yet been read out of the device area, the key will be in the map,
                // but value will be null.  When the value is read the subsequent time, the cache will
                // be checked first so that the current value will be set.
                if (!containsKey(key)) super.put(key, null);

                // Update the preference cache.
                prefScope.putCachedPreference(fullyQualifiedKey, value);

                // Synchronizing: emit only. Populating: neither push nor scope event. Otherwise:
                // push persisted keys, then emit. Listeners of this branch are notified in all
                // three cases.
                if (prefScope.isNativeIsSynchronizingFlag()) {
                    // Don't push the value back to the native layer; just emit the change event
                    // so that the UI is refreshed.
                    PreferenceScope.emitPropertyChange(fullyQualifiedKey, previousValue, value);
                } 
                else if (!prefScope.isPopulatingPreferencesMap()) {
                    // Only send new values for leaf keys through to the native layer.
                    if (InternalUtility.isPrefKeyPersisted(fullyQualifiedKey)) {
                        // Store current value in the native layer.
                        // TODO: Consider making this call asynchronously.
                        try {
                            // The cache already holds the new value and is not restored if this
                            // throws.
                            prefScope.putNativePreference(fullyQualifiedKey, value);
                        } catch (AdfException e) {
                            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                                   "ADF-MF-11040", new Object[] {e.getLocalizedMessage()});
                        } 
                    }

                    PreferenceScope.emitPropertyChange(fullyQualifiedKey, previousValue, value);

                }

                propertyChangeSupport.firePropertyChange(key, previousValue, value);
            }
        }

        return previousValue;
    }
    
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Branch "app.ui" with key "theme" gives "app.ui.theme"; at the root the key is used as is.
     */
    private String getFullyQualifiedKey(String key) {
        String fullyQualifiedKey;
        String branchName = getBranchName();

        if (!(branchName.length() > 0)) {
            fullyQualifiedKey = key;
        } else {
            fullyQualifiedKey = branchName + "." + key;
        }

        return fullyQualifiedKey;
    }
    
    protected void logDumpHashTreeBranch() 
    {
        try
        {
            
            System.out.print("\n\n*** Dumping preferences branch (" + getBranchName() + ") {\n");
    
            Set<String> keys = this.keySet();
            Iterator<String> k = keys.iterator();
            while (k.hasNext()) 
            {
                String key = k.next();
                
                System.out.print("\n==> " + key + " : ");
                // super.get avoids the native lookups of get(). A null value is a leaf, shown from
                // the cache.
                Object value = super.get(key);
                
                if (value == null) 
                {
                    Object cacheValue = 
                        PreferenceScope.getInstance().timeoutCache.get(getFullyQualifiedKey(key), true);   
    
                    System.out.print("(null -> " + 
                                     PreferenceScope.getInstance().getDisplayValue(cacheValue) + ")");
                }
                else 
                {
                    if (value instanceof Preferences)
                    {
                        System.out.print("(Preferences=" + ((Preferences)value).getBranchName() + ")");
                    }
                    else
                    {
                        System.out.print("??? " + value.toString() + " ???");
                    }
                }            
            }
            System.out.println("\n}");
        }
        catch (Exception e)
        {
            System.out.println("\nlogDumpHashTreeBranch exception: " + e.getMessage());
        }
    
        return;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        propertyChangeSupport = new PropertyChangeSupport(this);
    }
}
