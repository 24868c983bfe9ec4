package oracle.adfmf.metadata.bean;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * An Attribute of a bean definition (@Name, @Type). Its custom properties sit under
 * Properties/CustomProperties/Property (@Name, @Value).
 */
public class AttributeDefinition extends XmlAnyDefinition {
  public AttributeDefinition(XmlAnyDefinition any) {
    super(any);
  }

  public String getName() {
    return getAttributeStringValue("Name");
  }

  public String getType() {
    return getAttributeStringValue("Type");
  }

  /**
   * @return the CustomProperties element, or null when the attribute has none.
   */
  public CustomPropertiesDefinition getCustomPropertiesDefinition() {
    XmlAnyDefinition props = getChildDefinition("Properties");
    XmlAnyDefinition custom = (props == null) ? null : props.getChildDefinition("CustomProperties");
    return (custom == null) ? null : new CustomPropertiesDefinition(custom);
  }

  /**
   * @return the value of the named custom property, or null when it is absent.
   */
  public String getCustomPropertyValue(String name) {
    CustomPropertiesDefinition cpd = getCustomPropertiesDefinition();
    PropertyDefinition pd = (cpd == null) ? null : cpd.getPropertyDefinition(name);
    return (pd == null) ? null : pd.getValue();
  }
}
