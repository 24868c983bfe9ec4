/*
 * Maps page-definition iterators to named data providers and relays each provider's change events
 * to listeners registered for that iterator. addIteratorKey ties a pageDef-plus-iterator key to a
 * fully qualified provider name. The setDataProviderInstance variants store a provider under that
 * name in a ProviderEntry, whose delegate listener is attached to the provider so that its
 * property and provider change events come back and are re-fired to the listener sets kept per
 * provider name. addProviders appends child records to a GenericType parent and fires hasMoreKeys
 * and batch create events through that same delegate. Every public method except the constructor
 * synchronizes on the manager.
 */
package oracle.adfmf.dc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.adfmf.dc.bean.ConcreteJavaBeanObject;
import oracle.adfmf.dc.bean.ConcreteJavaBeanObjectBase;
import oracle.adfmf.dc.bean.ConcreteJavaCollectionObject;
import oracle.adfmf.framework.event.DataChangeListener;
import oracle.adfmf.framework.event.DataChangeSupport;
import oracle.adfmf.framework.internal.InternalUtility;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.locks.GlobalLocks;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.GenericVirtualType;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Internal class for managing the mapping between an <iterator>.key to it's concrete data provider.
 *
 * WARNING! This is an internal class that is subject to change without notice, and should not be used outside ADF
 * Mobile.
 */
public class DataProviderManager {
    public DataProviderManager() {
    }


    public synchronized void addIteratorKey(String pageDefId, String iteratorId, String fqProviderName) {
        // The iterator key is a plain concatenation with no separator, for example "page1" and
        // "iter" give "page1iter"; lookups and removals must build it the same way.
        String iterKey = pageDefId + iteratorId;
        _iteratorToProviderKey.put(iterKey, fqProviderName);
    }

    public synchronized void removeIteratorKey(String pageDefId, String iteratorId) {
        String iterKey = pageDefId + iteratorId;
        _iteratorToProviderKey.remove(iterKey);
    }


    public synchronized void setDataProviderInstance(String fqProviderName, Object provider) {
        // This is the only public setter that notifies provider change listeners, with an "update"
        // event.
        setDataProviderInstance(fqProviderName, provider, true, false);
    }

    /**
     * A new name gets a SimpleProviderEntry, which stores the provider without attaching the
     * delegate listener.
     */
    public synchronized void setSimpleDataProviderInstance(String fqProviderName, Object provider) {
        // We don't want to fire the change event.
        setDataProviderInstance(fqProviderName, provider, false, true);
    }

    public synchronized void setDataProviderInstanceInternal(String fqProviderName,  Object provider) {
        // We don't want to fire the change event, since we are doing this internally, and don't want to have the
        // listeners fired since that inadvertently destroys the existing chainings
        setDataProviderInstance(fqProviderName, provider, false, false);
    }


    /**
     * The entry for a name is created once and reused afterwards, so the simple flag only matters
     * on the first call for that name. After the entry is created, the new provider replaces the
     * old one in it. When notify is set, each provider change listener then receives an "update"
     * event that carries the entry's accessor name and the new provider. The listeners come from a
     * copy of the set, so a listener can register or remove listeners during the loop.
     */
    private synchronized void setDataProviderInstance(String fqProviderName,  Object provider, boolean notify, boolean simple) {
        
        ProviderEntry pe = null;
        if (!_providerKeyToProvider.containsKey(fqProviderName)) {
            pe = (simple ? new SimpleProviderEntry(this, fqProviderName) : new ProviderEntry(this, fqProviderName));
            _providerKeyToProvider.put(fqProviderName, pe);
        } else {
            pe = _providerKeyToProvider.get(fqProviderName);
        }
        
        pe.updateProvider(provider);
        
        if (notify) {
            Set listeners = getProviderProviderChangeListeners(fqProviderName);
            if (listeners != null) {
                ProviderChangeEvent evt =
                    new ProviderChangeEvent("update",
                                            pe.accessorName, null, provider);
                for (Iterator iListeners = listeners.iterator(); iListeners.hasNext();) {
                    ProviderChangeListener l = (ProviderChangeListener)iListeners.next();
                    l.providerChange(evt);
                }
            }
        }
    }

    public synchronized String getProviderKey(String pageDefId, String iteratorId) {
        String iterKey = pageDefId + iteratorId;
        return _iteratorToProviderKey.get(iterKey);
    }
    
    /**
     * A null name, or a name with no entry, returns null.
     */
    public synchronized Object getDataProvider(String fqProviderName) {
    	
        if (fqProviderName != null) {
            ProviderEntry pe = _providerKeyToProvider.get(fqProviderName);
            if (pe != null) {
                return pe.getProvider();
            }
        }
        
        return null;
    }
    
    public synchronized Object getDataProvider(String pageDefId, String iteratorId) {
        // Resolves the iterator to its provider name first; an iterator that was never registered
        // through addIteratorKey gives null.
        String providerKey = getProviderKey(pageDefId, iteratorId);
        if (providerKey != null) {
            return getDataProvider(providerKey);
        }
        return null;
    }

    public synchronized void registerIteratorPropertyChangeListener(String pageDefId, String iteratorId,
                                                                    PropertyChangeListener listener) {

        // Listeners are stored under the provider name that the iterator maps to, not under the
        // iterator key. The iterator must therefore be registered with addIteratorKey first;
        // otherwise the listener is filed under a null key. Iterators that share a provider share
        // one listener set.
        String providerKey = getProviderKey(pageDefId, iteratorId);
        Set<PropertyChangeListener> listeners = _iteratorPropertyChangeListeners.get(providerKey);
        if (listeners == null) {
            listeners = new HashSet<PropertyChangeListener>();
            _iteratorPropertyChangeListeners.put(providerKey, listeners);
        }
        listeners.add(listener);
    }

    public synchronized void removeIteratorPropertyChangeListener(String pageDefId, String iteratorId,
                                                                  PropertyChangeListener listener) {

        String providerKey = getProviderKey(pageDefId, iteratorId);
        Set<PropertyChangeListener> listeners = _iteratorPropertyChangeListeners.get(providerKey);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
    
    /**
     * Returns the live set, not a copy; the delegate copies it under the manager's lock before
     * iterating.
     */
    private synchronized Set<PropertyChangeListener> getProviderPropertyChangeListeners(String providerKey) {
        return _iteratorPropertyChangeListeners.get(providerKey);
    }
    
    public synchronized void registerIteratorProviderChangeListener(String pageDefId, String iteratorId,
                                                                    ProviderChangeListener listener) {

        String providerKey = getProviderKey(pageDefId, iteratorId);
        Set<ProviderChangeListener> listeners = _iteratorProviderChangeListeners.get(providerKey);
        if (listeners == null) {
            listeners = new HashSet<ProviderChangeListener>();
            _iteratorProviderChangeListeners.put(providerKey, listeners);
        }
        listeners.add(listener);
    }

    public synchronized void removeIteratorProviderChangeListener(String pageDefId, String iteratorId,
                                                                  ProviderChangeListener listener) {

        String providerKey = getProviderKey(pageDefId, iteratorId);
        Set<ProviderChangeListener> listeners = _iteratorProviderChangeListeners.get(providerKey);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
    
    private synchronized Set<ProviderChangeListener> getProviderProviderChangeListeners(String providerKey) {
        Set<ProviderChangeListener> orig = _iteratorProviderChangeListeners.get(providerKey);
        // A copy is returned so that callers can iterate while listeners are added or removed; a
        // missing set becomes an empty set.
        return orig == null ? Collections.emptySet() : new HashSet<ProviderChangeListener>(orig);
    }

    
    /**
     * Denotes this provider is an autotype provide on a top-level method iterator
     */
    public synchronized void flagAsMethodIteratorResult(String providerKey) {
        // Has no effect if the provider name has no entry yet, so the provider must be set before
        // it is flagged.
        ProviderEntry pe = _providerKeyToProvider.get(providerKey);
        if (pe != null) {
            pe.setMethodIteratorResult(true);
        }
    }


    /**
     * Denotes this provider is an autotype provider on an autotype child of the parent
     */
    public synchronized void flagAddChildrenToParent(String providerKey) {
        // Like flagAsMethodIteratorResult, this does nothing when no entry exists for the name.
        ProviderEntry pe = _providerKeyToProvider.get(providerKey);
        if (pe != null) {
            pe.setAddChildrenToParent(true);
        }
    }


    /**
     * Returns how many children the parent accepted, or 0 when there is no entry for
     * "<parentKey>.<binds>" or no parent can be found. For flagged entries, the parent is the
     * GenericType parent of the entry's own provider, and that entry's delegate relays the events.
     * Otherwise, the entry for parentKey supplies both the parent and the delegate.
     */
    public synchronized int addProviders(String parentKey, String binds, String keyAttribute, List providers, boolean moreDataAvailable) {
        String providerKey = parentKey + '.' + binds;
        ProviderEntry providerPe = _providerKeyToProvider.get(providerKey);
        if (providerPe == null) {
            return 0; // nothing to do
        }
        
        ProviderEntry delegatingPe = providerPe;
        GenericType parent = null;
        if (providerPe.isMethodIteratorResult() || providerPe.isAddChildrenToParent()) {
            GenericType provider = (GenericType) delegatingPe.getProvider();
            parent = provider.getParent();
        } else {
            delegatingPe = _providerKeyToProvider.get(parentKey);
            parent = (GenericType)delegatingPe.getProvider();
        }
        
        if (parent == null) {
            return 0; // nothing to do
        }
        
        // The rewrite of binds below happens after the children are added, so addChildren and
        // getAttributeCount still use the original binds name; only the event names use the
        // rewritten one.
        int addedLength = parent.addChildren(binds, providers);
        // method iterator results are keyed by "<method>.<binds>"
        if (providerPe.isMethodIteratorResult()) {
            // The rewrite applies only when parentKey contains exactly one dot. Example: "dc.find"
            // with binds "rows" gives "find.rows". A key with no dot or with several dots keeps
            // binds unchanged and logs at INFO.
            int methodIdentifierIndex = parentKey.lastIndexOf(".");
            if (methodIdentifierIndex >= 0 && parentKey.indexOf(".") == methodIdentifierIndex) {
                binds = new StringBuilder().append(parentKey.substring(methodIdentifierIndex + 1)).append(".").append(binds).toString();
            } else {
                if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
                    Trace.logInfo(Utility.FrameworkLogger, DataProviderManager.class, "addProviders",
                                  "Using a methodIterator with an unrecognized Binds form - {0} - behavior will be undefined", new Object[] {binds});
                }
            }
        }
        
        // The old value is the negation of the new one, so listeners always see a change in
        // "<binds>.hasMoreKeys".
        PropertyChangeEvent hasMoreKeysPce = new PropertyChangeEvent(delegatingPe.getProvider(), binds + "." + "hasMoreKeys", !moreDataAvailable, moreDataAvailable);
        DataChangeSupport dcs = new DataChangeSupport(parent);

        // A fresh DataChangeSupport on the parent gets the delegate as a listener only while the
        // event fires. The delegate then forwards the event to this provider's property change
        // listeners.
        Utility.invokeIfPossible(dcs, "addPropertyChangeListener", new Class[] {PropertyChangeListener.class}, new PropertyChangeListener[] {delegatingPe.getDceDelegate()});        
        dcs.firePropertyChange(hasMoreKeysPce);
        Utility.invokeIfPossible(dcs, "removePropertyChangeListener", new Class[] {PropertyChangeListener.class}, new PropertyChangeListener[] {delegatingPe.getDceDelegate()});        
        

        if (addedLength > 0) {
            // Generated keys continue from the position of the first added child. Example: 15
            // attributes after adding 5 gives keys 10 to 14.
            int autoGenKey = parent.getAttributeCount(binds) - addedLength;
            List<ProviderChangeEvent> pces = new ArrayList<ProviderChangeEvent>();
            for (Iterator i = providers.iterator(); i.hasNext(); ) {
                Object child = i.next();
                Object key = null;
                // With a key attribute, each child's key is read from that attribute, through
                // getAttribute for a GenericType and by property access otherwise.
                if (keyAttribute != null) {
                    if (child instanceof GenericType) {
                        key = ((GenericType)child).getAttribute(keyAttribute);
                    } else {
                        key = Utility.attemptToGetPropertyValue(child, keyAttribute);
                    }
                } else {
                    key = new Integer(autoGenKey++);
                }
                pces.add(new ProviderChangeEvent("create",
                                                 binds, key, child));
            }
            
            Utility.invokeIfPossible(dcs, "addProviderChangeListener", new Class[] {ProviderChangeListener.class}, new ProviderChangeListener[] {delegatingPe.getDceDelegate()});
            // All create events are sent together in one "batch" event, which the delegate handles
            // as a structural change before it forwards the event.
            ProviderChangeEvent batchPce = new ProviderChangeEvent("batch",
                                                                   binds,
                                                                   null, pces);
            dcs.fireProviderChange(batchPce);
            Utility.invokeIfPossible(dcs, "removeProviderChangeListener", new Class[] {ProviderChangeListener.class}, new ProviderChangeListener[] {delegatingPe.getDceDelegate()});            
        }
        
        return addedLength;
    }
    
    /**
     * Holds the current provider for one fully qualified name, along with the listener delegate
     * that is attached to that provider and that relays its events to the manager's per-name
     * listener sets.
     */
    private static class ProviderEntry {
        private Object  provider = null;
        private final String fqProviderName;
        private final DataProviderManager dpm;
        private final String accessorName;
        /**
         * Created once per entry and reused, so the exact same listener object can be detached
         * from an old provider and attached to a new one.
         */
        private final DataChangeListener dceDelegate;
        /**
         * Set through the manager's flag methods; these flags decide where addProviders finds the
         * parent and how the delegate reacts to structural changes.
         */
        private boolean methodIteratorResult = false;
        private boolean addChildrenToParent = false;


        /**
         * Hook for simple implementation.
         * @param p
         */
        protected void setProvider(Object p) {
            provider = p;
        }
        
        public String getFqProviderName() {
            return fqProviderName;
        }
        
        public DataProviderManager getDataProviderManager() {
            return dpm;
        }

        public void setAddChildrenToParent(boolean addChildrenToParent) {
            this.addChildrenToParent = addChildrenToParent;
        }

        public boolean isAddChildrenToParent() {
            return addChildrenToParent;
        }

        public ProviderEntry(DataProviderManager dpm, String fqProviderName) {
            this.dpm = dpm;
            this.fqProviderName = fqProviderName;
            // The accessor name is taken from the provider name; it is used in the "update" event
            // and to decide the event source for beans inside collections.
            this.accessorName = computeAccessorName(fqProviderName);        
            this.dceDelegate = new DataChangeListener() {
                @Override
                public void providerChange(ProviderChangeEvent evt) {
                    String providerKey = getFqProviderName();
                    String operation = evt.getOperation();
                    // Create, remove, batch and full-refresh events change the structure, so the
                    // accessor provider named after the event's provider key is reset first.
                    if ( operation.equals("create") || operation.equals("remove") || operation.equals("batch") || evt.isFullRefresh() ) {
                        try {
                            // For a normal entry, the child provider "<name>.<event provider key>"
                            // is set to PROVIDER_NEEDS_REFRESH without notifying listeners. This
                            // creates a non-simple entry if that name had none.
                            if (!isMethodIteratorResult()) {
                                String fqAccessorProviderName = providerKey + '.' + evt.getProviderKey();
                                Object accessorProvider = GenericVirtualType.PROVIDER_NEEDS_REFRESH;
                                dpm.setDataProviderInstance(fqAccessorProviderName, accessorProvider, false, false);                            
                            } else if (!evt.isFullRefresh() && (provider instanceof ConcreteJavaBeanObjectBase)) {
                                if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
                                    Trace.logWarning(Utility.FrameworkLogger, DataProviderManager.class, "providerChange",
                                                     "oracle.adfmf.resource.CDCInfoBundle",  // bundlename
                                                     "ADF-MF-40121");
                            } 
                            
                        } catch (Throwable t) {
                            if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                                Trace.log(Utility.FrameworkLogger, Level.FINE, ProviderEntry.class,
                                          "ProviderEntry",
                                          "surpressing the exception that the actual provider key '"+evt.getProviderKey()+"' was not a valid accessor on provider '"+getFqProviderName()+"' since this could be the provider itself.");
                            }
                            // If the reset fails, the event is not forwarded to any listener.
                            return;
                        }
                    }
                    
                    // This is a copy of the set, so listeners can unregister during the loop
                    // without affecting it.
                    Set<ProviderChangeListener> listeners = getDataProviderManager().getProviderProviderChangeListeners(providerKey);
                    if (listeners != null) {
                        for (ProviderChangeListener l : listeners) {
                            // Each listener is called while holding the shared
                            // "ELandDCEGlobalLock", which is released in finally even when the
                            // listener throws.
                            GlobalLocks.getLock("ELandDCEGlobalLock");
                            
                            try {
                                l.providerChange(evt);
                                
                            } finally {
                                GlobalLocks.releaseLock("ELandDCEGlobalLock");
                            }
                        }
                    }
                    
                }
                
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    String providerKey = getFqProviderName();
                    Set listeners = getDataProviderManager().getProviderPropertyChangeListeners(providerKey);
                    if (listeners != null) {
                        // Changing operations on these lists can now occur due to the methods in DPM we are calling
                        // into it further may need to be synchronized, but we grab a copy, via a synchronized block to
                        // ensure we significantly lower the chance an exception will occur on the iteration, which left
                        // un-checked would leave the providers in a disagreement and then killing the app.
                        Iterator iListeners = null;
                        synchronized (getDataProviderManager()) {
                            iListeners = InternalUtility.getIteratorCopy(listeners);
                        }
                        while (iListeners.hasNext()) {
                            PropertyChangeListener l = (PropertyChangeListener)iListeners.next();
                            // Takes the same global lock as provider change forwarding, one
                            // listener at a time.
                            GlobalLocks.getLock("ELandDCEGlobalLock");
                            
                            try {
                                l.propertyChange(evt);
                                
                            } finally {
                                GlobalLocks.releaseLock("ELandDCEGlobalLock");
                            }
                        }
                    }
                }
            };
            
        }
        
        private String computeAccessorName(String fpProviderKey) {
            String accessorName = GenericJavaBeanDataControlAdapter.computeAccessorName(fpProviderKey);
            return accessorName;
        }

        public Object getProvider() {
            return provider;
        }

        public boolean isMethodIteratorResult() {
            return methodIteratorResult;
        }

        public void setMethodIteratorResult(boolean methodIteratorResult) {
            this.methodIteratorResult = methodIteratorResult;
        }

        public DataChangeListener getDceDelegate() {
            return dceDelegate;
        }

        
        /**
         * For a bean whose parent is a collection object, the event source is the collection when
         * the grandparent bean treats this entry's accessor as an attribute collection. Otherwise
         * the source is the bean itself; this includes a missing grandparent or a failed check.
         */
        private Object fixupCJBOEventSource(ConcreteJavaBeanObject cjbo) {
            if (cjbo.getParent() != null && cjbo.getParent() instanceof ConcreteJavaCollectionObject) {
                final ConcreteJavaCollectionObject cjco = (ConcreteJavaCollectionObject)cjbo.getParent();
                final ConcreteJavaBeanObjectBase parent = (ConcreteJavaBeanObjectBase)cjco.getParent();
                if (parent != null) {
                    try {
                        if (!parent.isAttributeCollection(accessorName)) {
                            return cjbo;
                        }
                    } catch (Exception e) {
                        return cjbo;
                    }
                    return cjco;
                }
            }
            return cjbo;
        }
        
        /**
         * The delegate is removed from the old provider, a JavaBeanObject is disposed, and only
         * then is the delegate added to the new provider. This keeps exactly one provider at a
         * time wired to this entry. A null provider on either side skips that side.
         */
        public void updateProvider(Object newProvider) {
            if (provider != null) {
                Object evtSource = provider;
                if (evtSource instanceof ConcreteJavaBeanObject) {
                    evtSource = fixupCJBOEventSource((ConcreteJavaBeanObject)evtSource);
                }
                // The same event source rule is applied when detaching as when attaching, so
                // removal targets the object the delegate was added to.
                Utility.invokeIfPossible(evtSource, "removePropertyChangeListener", new Class[] {PropertyChangeListener.class}, new PropertyChangeListener[] {dceDelegate});
                Utility.invokeIfPossible(evtSource, "removeProviderChangeListener", new Class[] {ProviderChangeListener.class}, new ProviderChangeListener[] {dceDelegate});        
                if (provider instanceof JavaBeanObject) {
                    ((JavaBeanObject)provider).dispose();
                }
            }
            
            // The field is replaced between detach and attach; a null newProvider leaves the entry
            // empty, with no listeners attached.
            provider  = newProvider;
            if (provider != null) {
                Object evtSource = provider;
                if (evtSource instanceof ConcreteJavaBeanObject) {
                    evtSource = fixupCJBOEventSource((ConcreteJavaBeanObject)evtSource);
                }
                Utility.invokeIfPossible(evtSource, "addPropertyChangeListener", new Class[] {PropertyChangeListener.class}, new PropertyChangeListener[] {dceDelegate});
                Utility.invokeIfPossible(evtSource, "addProviderChangeListener", new Class[] {ProviderChangeListener.class}, new ProviderChangeListener[] {dceDelegate});        
            }
        }
    }
    
    /**
     * Support the sidestep for simple implementation: the provider is only stored, no listeners are attached.
     */
    private static final class SimpleProviderEntry extends ProviderEntry {
        /**
         * The base constructor still builds a delegate and an accessor name, but this subclass
         * never attaches the delegate to a provider.
         */
        public SimpleProviderEntry(DataProviderManager dpm, String fqProviderName) {
            super(dpm, fqProviderName);
        }
        
        /**
         * Overrides the base update so that the old provider is neither detached nor disposed, and
         * the new one gets no listeners.
         */
        public void updateProvider(Object newProvider) {
            setProvider(newProvider);
        }        
    }

    
    /**
     * Maps each iterator key, which is pageDefId followed by iteratorId, to the fully qualified
     * provider name.
     */
    private Map<String, String>                  _iteratorToProviderKey  = new HashMap<String, String>();
    /**
     * Maps each provider name to its entry; entries are created on the first set and are never
     * removed here.
     */
    private Map<String, ProviderEntry>           _providerKeyToProvider  = new HashMap<String, ProviderEntry>();
    /**
     * Property change listener sets, keyed by provider name rather than by iterator.
     */
    private Map<String, Set<PropertyChangeListener>> _iteratorPropertyChangeListeners = new HashMap<String, Set<PropertyChangeListener>>();
    /**
     * Provider change listener sets, keyed by provider name; callers receive copies, never this
     * live set.
     */
    private Map<String, Set<ProviderChangeListener>> _iteratorProviderChangeListeners = new HashMap<String, Set<ProviderChangeListener>>();

}
