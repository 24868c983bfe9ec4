package oracle.adfmf.metadata.page;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * An Accessors element: the child accessors of a tree node, one Item@Value each, read as AttrNames are.
 */
public class AccessorsDefinition extends AttrNamesDefinition {
  public AccessorsDefinition(XmlAnyDefinition any) {
    super(any);
  }
}
