package oracle.adfmf.bindings.dbf;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.api.Model;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.EmbeddedUtility;

/**
 * A named, typed value of a page definition (a NamedData argument or a variable). A value written
 * as an EL expression is evaluated each time it is read.
 */
public class AmxVariable {
  private final String name;
  private final String typeName;
  private final Object value;

  public AmxVariable(String name, String typeName, Object value) {
    this.name = name;
    this.typeName = typeName;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  /**
   * The declared type; without one, Object.
   */
  public Class getType() {
    if (typeName == null || typeName.length() == 0) {
      return Object.class;
    }
    try {
      return Model.loadClassObj(typeName);
    } catch (ClassNotFoundException e) {
      throw new AdfException(e);
    }
  }

  public Object getValue() {
    Object result = value;
    if (value instanceof String && AdfmfJavaUtilities.isEvaluationExpression((String)value)) {
      result = AdfmfJavaUtilities.getELValue((String)value);
    }
    return (result == null) ? null : EmbeddedUtility.coerce(getType(), result);
  }
}
