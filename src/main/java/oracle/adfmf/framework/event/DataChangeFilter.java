package oracle.adfmf.framework.event;

import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeEvent;

/**
 * Rewrites (or drops, by returning null) a change event on its way to the data change manager.
 */
public interface DataChangeFilter {
    Object filterEvent(PropertyChangeEvent event);

    Object filterEvent(ProviderChangeEvent event);
}
