package oracle.adfmf.bindings;

import java.util.HashMap;
import java.util.ResourceBundle;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.metadata.SchemaBasedPropertiesUtils;

/**
 * The UI hints of a binding (label, format, tooltip, ...). A hint given as a resource id is read
 * from the page's resource bundle and a hint given as an expression is evaluated, each when read.
 */
public class Hints extends HashMap<Object, Object> {
  private static final long serialVersionUID = 1L;

  private transient ResourceBundle resourceBundle;

  public Hints() {
    super();
  }

  public void setResourceBundle(ResourceBundle bundle) {
    this.resourceBundle = bundle;
  }

  @Override
  public Object get(Object key) {
    Object value = super.get(key);
    if (value instanceof SchemaBasedPropertiesUtils.ResIdProperty) {
      String resId = String.valueOf(((SchemaBasedPropertiesUtils.ResIdProperty)value).value);
      return (resourceBundle != null && resourceBundle.containsKey(resId)) ? resourceBundle.getString(resId) : resId;
    }
    if (value instanceof SchemaBasedPropertiesUtils.TransientExpression) {
      return AdfmfJavaUtilities.getELValue(((SchemaBasedPropertiesUtils.TransientExpression)value).expression);
    }
    return value;
  }
}
