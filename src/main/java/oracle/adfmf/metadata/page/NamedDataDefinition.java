package oracle.adfmf.metadata.page;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A NamedData parameter of an action: its name, type and value (often an EL expression).
 */
public class NamedDataDefinition extends XmlAnyDefinition {
  public NamedDataDefinition(XmlAnyDefinition any) {
    super(any);
  }

  public String getNDName() {
    return getAttributeStringValue("NDName");
  }

  public String getNDType() {
    return getAttributeStringValue("NDType");
  }

  public String getNDValue() {
    return getAttributeStringValue("NDValue");
  }
}
