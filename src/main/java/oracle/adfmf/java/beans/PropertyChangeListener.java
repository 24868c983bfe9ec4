package oracle.adfmf.java.beans;

import java.util.EventListener;

/**
 * Gets told when a bound property changes.
 */
public interface PropertyChangeListener
  extends EventListener
{
  void propertyChange(PropertyChangeEvent evt);
}
