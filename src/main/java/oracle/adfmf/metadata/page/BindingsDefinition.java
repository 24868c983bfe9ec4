package oracle.adfmf.metadata.page;

import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * The bindings element of a page definition. The lists hold the raw child elements.
 */
public class BindingsDefinition extends XmlAnyDefinition {
  public BindingsDefinition(XmlAnyDefinition any) {
    super(any);
  }

  public List getAttributeValuesDefinitions() {
    return getChildDefinitions("attributeValues");
  }

  public List getListDefinitions() {
    return getChildDefinitions("list");
  }

  public List getTreeDefinitions() {
    return getChildDefinitions("tree");
  }
}
