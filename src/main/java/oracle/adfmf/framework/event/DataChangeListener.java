package oracle.adfmf.framework.event;

import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.ProviderChangeListener;

/**
 * Hears both property and provider changes.
 */
public interface DataChangeListener extends PropertyChangeListener, ProviderChangeListener {
}
