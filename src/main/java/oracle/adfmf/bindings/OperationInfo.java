package oracle.adfmf.bindings;

/**
 * Describes the operation an OperationBinding invokes.
 */
public interface OperationInfo {
  String getOperationName();

  String getReturnName();
}
