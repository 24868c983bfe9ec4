package oracle.adfmf.framework.event;

import java.lang.reflect.Method;

import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.ProviderChangeEvent;

/**
 * PropertyChangeListener implementation that is used for remapping property changes into provider changes.
 *
 */
public final class RemapPropertyChangeListener implements PropertyChangeListener {
    
    /**
     * Stores the binding from the provider value to the source object's property.
     */
    protected String binding = null; 
    
    /**
     * Stores the key for the binding from the provider value to the source object's property.
     */
    protected Object key = null;
    
    /**
     * Stores the source object for the binding from the provider value to the source object's property.
     */
    protected Object provider = null;

    /**
     * Stores the provider's fireProviderChange method.
     */
    protected Method method = null;

    /**
     * Creates a listener which fires provider changes on the given provider.
     * Failures while looking up the method are ignored.
     */
    public RemapPropertyChangeListener(Object provider, String binding, Object key) {
        
        // A null provider throws before any field is set and is swallowed, leaving every field
        // null.
        try {
            Class clazz = provider.getClass();
            this.provider = provider;
            this.binding  = binding;
            this.key = key;
            // Finds only a public method taking exactly ProviderChangeEvent; if lookup fails,
            // method stays null.
            this.method =
                    clazz.getMethod("fireProviderChange", ProviderChangeEvent.class);
        } catch (Throwable e) {
        }
    }

    /**
     * Receives the PropertyChangeEvent notification from the original source and remaps it
     * to an update ProviderChangeEvent fired on the provider. Failures are ignored.
     * @param pce the PropertyChangeEvent
     */
    public void propertyChange(PropertyChangeEvent pce) {
        ProviderChangeEvent pvce = null;

        try {
            // Every property change becomes an "update" for the stored binding and key. The
            // incoming event's content is not used.
            pvce = new ProviderChangeEvent("update", this.binding, this.key, this.provider);
            // If method is null, the NullPointerException is swallowed and the listener does
            // nothing.
            this.method.invoke(this.provider, pvce);
        } catch (Throwable exc) {
        }
    }

}
