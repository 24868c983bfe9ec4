/*
 * Contract for objects that keep property and provider change listeners and fire prebuilt events
 * to them; DataChangeSupport implements it by delegation. The two listener kinds are registered
 * and queried separately, and hasAnyChangeListeners is true when either kind is present.
 */
package oracle.adfmf.framework.event;

import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeListener;

/**
 * A data object that reports property and provider changes to its listeners.
 */
public interface DataChangeProvider {
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void addProviderChangeListener(ProviderChangeListener listener);

    void removeProviderChangeListener(ProviderChangeListener listener);

    boolean hasPropertyChangeListeners();

    boolean hasProviderChangeListeners();

    boolean hasAnyChangeListeners();

    void firePropertyChange(PropertyChangeEvent event);

    void fireProviderChange(ProviderChangeEvent event);
}
