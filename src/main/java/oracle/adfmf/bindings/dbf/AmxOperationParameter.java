package oracle.adfmf.bindings.dbf;

import oracle.adfmf.bindings.OperationParameter;

/**
 * One argument of an operation: its name, its type name and the value passed.
 */
public class AmxOperationParameter implements OperationParameter {
  private final String name;
  private final String typeName;
  private final Object value;

  public AmxOperationParameter(String name, String typeName, Object value) {
    this.name = name;
    this.typeName = typeName;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getTypeName() {
    return typeName;
  }

  public Object getValue() {
    return value;
  }
}
