package oracle.adfmf.metadata.bean;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * An AccessorAttribute of a bean definition: a child bean (@id, @BeanClass, @IsCollection).
 * Its properties sit under Properties/Property (@Name, @Value).
 */
public class AccessorAttributeDefinition extends XmlAnyDefinition {
  public AccessorAttributeDefinition(XmlAnyDefinition any) {
    super(any);
  }

  public String getId() {
    return getAttributeStringValue(ID_ATTRIBUTE);
  }

  public String getBeanClass() {
    return getAttributeStringValue("BeanClass");
  }

  public boolean isCollection() {
    return getAttributeBooleanValue("IsCollection");
  }

  /**
   * @return the value of the named property, or null when it is absent.
   */
  public String getCustomPropertyValue(String name) {
    XmlAnyDefinition props = getChildDefinition("Properties");
    PropertyDefinition pd =
      (props == null) ? null : new CustomPropertiesDefinition(props).getPropertyDefinition(name);
    return (pd == null) ? null : pd.getValue();
  }
}
