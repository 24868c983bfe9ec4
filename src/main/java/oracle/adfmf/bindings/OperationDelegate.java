package oracle.adfmf.bindings;

import java.util.Map;

/**
 * Runs an operation of a data control that the data control does not implement itself.
 */
public interface OperationDelegate {
  Object execute(Object instance, Map params);
}
