package oracle.adfmf.bindings.dbf;

import oracle.adfmf.bindings.OperationInfo;

/**
 * Names the instance an operation is called on, the operation and where its result goes.
 */
public class AmxOperationInfo implements OperationInfo {
  private final String instanceName;
  private final String operationName;
  private final String returnName;

  public AmxOperationInfo(String instanceName, String operationName, String returnName) {
    this.instanceName = instanceName;
    this.operationName = operationName;
    this.returnName = returnName;
  }

  public String getInstanceName() {
    return instanceName;
  }

  public String getOperationName() {
    return operationName;
  }

  public String getReturnName() {
    return returnName;
  }
}
