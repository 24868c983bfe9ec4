package oracle.adfmf.metadata.bean;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A list of Property elements (@Name, @Value).
 */
public class CustomPropertiesDefinition extends XmlAnyDefinition {
  public CustomPropertiesDefinition(XmlAnyDefinition any) {
    super(any);
  }

  /**
   * @return the Property with the name, or null.
   */
  public PropertyDefinition getPropertyDefinition(String name) {
    XmlAnyDefinition any = getChildDefinition("Property", "Name", name);
    return (any == null) ? null : new PropertyDefinition(any);
  }
}
