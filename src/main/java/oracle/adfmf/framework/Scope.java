package oracle.adfmf.framework;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;

import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;

/**
 * A named map of values reachable from EL as #{scopeName.key}. A value put with fireEvent set is
 * reported to the scope's listeners and queued as the data change event "scopeName.key".
 */
public class Scope extends HashMap implements Serializable {
    private static final long serialVersionUID = 1L;

    public Scope(String scopeName) {
        this.scopeName = scopeName;
    }

    @Override
    public Object put(Object key, Object value) {
        return put(key, value, true);
    }

    /**
     * Stores the value; with fireEvent set, a changed value is reported as a data change event.
     */
    public Object put(Object key, Object value, boolean fireEvent) {
        Object old = super.put(key, value);
        if (fireEvent && (old == null ? value != null : !old.equals(value))) {
            PropertyChangeEvent pce = new PropertyChangeEvent(this, scopeName + "." + key, old, value);
            propertyChangeSupport.firePropertyChange(pce);
            enqueueChange(pce);
        }
        return old;
    }

    /**
     * Whether a key this scope does not hold may be resolved elsewhere, e.g. by creating a managed
     * bean of that name.
     */
    public boolean isMissingKeyResolvable() {
        return true;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    /**
     * Queues a change on the data change manager of the feature attached to this thread.
     */
    protected void enqueueChange(PropertyChangeEvent pce) {
        if (EmbeddedFeatureContext.isFeatureContextAvailable()) {
            EmbeddedFeatureContext efc = EmbeddedFeatureContext.getInstance();
            efc.getDataChangeManager().enqueueFeatureEvent(efc, pce);
        }
    }

    protected String scopeName;
    protected transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        propertyChangeSupport = new PropertyChangeSupport(this);
    }
}
