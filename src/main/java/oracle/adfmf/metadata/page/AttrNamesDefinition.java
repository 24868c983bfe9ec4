package oracle.adfmf.metadata.page;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * An AttrNames element: the attribute names of a tree node, one Item@Value each.
 */
public class AttrNamesDefinition extends XmlAnyDefinition {
  public AttrNamesDefinition(XmlAnyDefinition any) {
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
