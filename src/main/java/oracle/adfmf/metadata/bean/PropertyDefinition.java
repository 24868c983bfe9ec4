/*
 * Wraps an already parsed generic XML element and reads its Value attribute as a string through
 * the inherited attribute lookup.
 */
package oracle.adfmf.metadata.bean;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A Property element (@Name, @Value).
 */
public class PropertyDefinition extends XmlAnyDefinition {
  public PropertyDefinition(XmlAnyDefinition any) {
    super(any);
  }

  public String getValue() {
    return getAttributeStringValue("Value");
  }
}
