package oracle.adfmf.metadata.page;

import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * An attributeValues binding: the attribute named by AttrNames/Item of the rows of IterBinding.
 */
public class AttributeValuesDefinition extends XmlAnyDefinition {
  public AttributeValuesDefinition(XmlAnyDefinition any) {
    super(any);
  }

  public AttributeValuesDefinition() {
    super();
  }

  public String getId() {
    return getAttributeStringValue(ID_ATTRIBUTE);
  }

  public String getIterBinding() {
    return getAttributeStringValue("IterBinding");
  }

  /**
   * @return the first AttrNames child, or null.
   */
  public XmlAnyDefinition getAttrNames() {
    return getChildDefinition(_ATTR_NAMES);
  }

  /**
   * @return every AttrNames child.
   */
  public List getAttrNamess() {
    return getChildDefinitions(_ATTR_NAMES);
  }

  /**
   * @return the value of the first Item of AttrNames, or null.
   */
  public String getAttrNameItemValue() {
    XmlAnyDefinition attrNames = getAttrNames();
    XmlAnyDefinition item = (attrNames == null) ? null : attrNames.getChildDefinition("Item");
    return (item == null) ? null : item.getAttributeStringValue("Value");
  }

  private static final String _ATTR_NAMES = "AttrNames";
}
