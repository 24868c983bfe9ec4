package oracle.adfmf.bindings;

import java.util.Map;

/**
 * A binding that invokes an operation of a data control.
 */
public interface OperationBinding extends ControlBinding {
  boolean isOperationEnabled();

  Object execute();

  OperationInfo getOperationInfo();

  Map getParamsMap();

  Object getResult();
}
