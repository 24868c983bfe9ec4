package oracle.adfmf.bindings;

/**
 * One named and typed argument of an operation.
 */
public interface OperationParameter {
  String getName();

  String getTypeName();
}
