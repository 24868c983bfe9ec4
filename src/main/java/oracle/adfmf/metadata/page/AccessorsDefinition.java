package oracle.adfmf.metadata.page;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * An Accessors element: the child accessors of a tree node, one Item@Value each.
 */
public class AccessorsDefinition extends XmlAnyDefinition {
  public AccessorsDefinition(XmlAnyDefinition any) {
    super(any);
  }

  /**
   * @return the Value of each Item, in document order.
   */
  public List getItemDefinitions() {
    List<String> values = new ArrayList<String>();
    for (Object item : getChildDefinitions("Item")) {
      values.add(((XmlAnyDefinition)item).getAttributeStringValue("Value"));
    }
    return values;
  }
}
