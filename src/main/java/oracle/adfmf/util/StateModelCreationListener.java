package oracle.adfmf.util;

/**
 * Told when a state model creates a listener it was given by class name.
 */
public interface StateModelCreationListener
{
  void onListenerCreated(Object listener);
}
