/*
 * Implements DataChangeProvider by passing the property side to a PropertyChangeSupport and the
 * provider side to a ProviderChangeSupport, both built for the same source object. Each method
 * forwards to exactly one of the two helpers, except hasAnyChangeListeners, which asks both. A
 * data class can hold one of these and forward its own DataChangeProvider methods to it.
 */
package oracle.adfmf.framework.event;

import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.java.beans.ProviderChangeSupport;

/**
 * Keeps the property and provider change listeners of a source object and fires to them.
 */
public class DataChangeSupport implements DataChangeProvider {
    /**
     * Both helpers get the same source, so both kinds of listener are registered against one
     * object.
     */
    public DataChangeSupport(Object source) {
        propertySupport = new PropertyChangeSupport(source);
        providerSupport = new ProviderChangeSupport(source);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.removePropertyChangeListener(listener);
    }

    public void addProviderChangeListener(ProviderChangeListener listener) {
        providerSupport.addProviderChangeListener(listener);
    }

    public void removeProviderChangeListener(ProviderChangeListener listener) {
        providerSupport.removeProviderChangeListener(listener);
    }

    public boolean hasPropertyChangeListeners() {
        return propertySupport.hasListeners();
    }

    public boolean hasProviderChangeListeners() {
        return providerSupport.hasListeners();
    }

    public boolean hasAnyChangeListeners() {
        // The provider side is asked only when no property listener is registered.
        return hasPropertyChangeListeners() || hasProviderChangeListeners();
    }

    public void firePropertyChange(PropertyChangeEvent event) {
        propertySupport.firePropertyChange(event);
    }

    public void fireProviderChange(ProviderChangeEvent event) {
        providerSupport.fireProviderChange(event);
    }

    /**
     * The lists are separate: adding a DataChangeListener as a property listener does not also
     * register it for provider changes.
     */
    private final PropertyChangeSupport propertySupport;
    private final ProviderChangeSupport providerSupport;
}
