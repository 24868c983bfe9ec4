package oracle.adfmf.metadata.dcx.rest;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * The Describe element of a RestDataControl: the resources it needs, one child with @id each.
 */
public class DescribeDefinition extends XmlAnyDefinition {
  public DescribeDefinition(XmlAnyDefinition any) {
    super(any);
  }

  public List getResourceIds() {
    List<String> ids = new ArrayList<String>();
    for (XmlAnyDefinition any : getKids()) {
      ids.add(any.getAttributeStringValue(ID_ATTRIBUTE));
    }
    return ids;
  }
}
