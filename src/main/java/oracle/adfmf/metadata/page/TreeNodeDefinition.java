package oracle.adfmf.metadata.page;

import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A nodeDefinition of a tree binding: the bean type (DefName) with its AttrNames and Accessors.
 */
public class TreeNodeDefinition extends XmlAnyDefinition {
  public TreeNodeDefinition(XmlAnyDefinition any) {
    super(any);
  }

  public String getDefName() {
    return getAttributeStringValue("DefName");
  }

  public List<String> getAttrNames() {
    return new AttrNamesDefinition(getChildDefinition("AttrNames")).getItemDefinitions();
  }

  public List<String> getAccessors() {
    return new AccessorsDefinition(getChildDefinition("Accessors")).getItemDefinitions();
  }
}
