package oracle.adfmf.metadata.page;

import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.AttributeInfo;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * An iterator over a bean data control: its Binds, BeanClass, MasterBinding, RangeSize and
 * RSIName.
 */
public class BeanBindingIteratorBaseDefinition extends ExecutableDefinition {
  public BeanBindingIteratorBaseDefinition(XmlAnyDefinition any) {
    super(any);
  }

  /**
   * @return RangeSize, -1 for all rows, 0 when absent (the iterator's default).
   */
  public int getRangeSize() {
    return getAttributeIntegerValue("RangeSize", 0);
  }

  public String getMasterBinding() {
    return getAttributeStringValue("MasterBinding");
  }

  public String getRSIName() {
    return getAttributeStringValue("RSIName");
  }

  public String getBeanClass() {
    return getAttributeStringValue("BeanClass");
  }

  /**
   * @return the element's attributes as a JSON object.
   */
  public Object toJSON() throws Exception {
    JSONObject json = new JSONObject();
    for (AttributeInfo ai : getAttributeNames()) {
      json.put(ai.getName(), getAttributeValue(ai.getName()));
    }
    return json;
  }
}
