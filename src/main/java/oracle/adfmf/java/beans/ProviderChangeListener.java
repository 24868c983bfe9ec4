package oracle.adfmf.java.beans;

import java.util.EventListener;

/**
 * Gets told when rows of a data provider are updated, created or removed.
 */
public interface ProviderChangeListener
  extends EventListener
{
  void providerChange(ProviderChangeEvent evt);
}
