/*
 * Holds the operation name and the name its result is returned under. Both are fixed at
 * construction and handed back unchanged by the OperationInfo getters.
 */
package oracle.adfmf.bindings.dbf;

import oracle.adfmf.bindings.OperationInfo;

/**
 * Names an operation and where its result goes.
 */
public class AmxOperationInfo implements OperationInfo {
  private final String operationName;
  private final String returnName;

  public AmxOperationInfo(String instanceName, String operationName, String returnName) {
    this.operationName = operationName;
    this.returnName = returnName;
  }

  public String getOperationName() {
    return operationName;
  }

  public String getReturnName() {
    return returnName;
  }
}
