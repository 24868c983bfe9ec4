package oracle.adfmf.metadata.page;

import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * An action or methodAction binding: the Action to run, on the iterator (IterBinding) or the
 * DataControl, with its NamedData parameters.
 */
public class ActionDefinition extends XmlAnyDefinition {
  public ActionDefinition(XmlAnyDefinition any) {
    super(any);
  }

  public String getId() {
    return getAttributeStringValue(ID_ATTRIBUTE);
  }

  public String getAction() {
    return getAttributeStringValue("Action");
  }

  public String getDataControl() {
    return getAttributeStringValue("DataControl");
  }

  public String getIterBinding() {
    return getAttributeStringValue("IterBinding");
  }

  /**
   * @return the raw NamedData children, in document order.
   */
  public List getNamedDataDefinitions() {
    return getChildDefinitions("NamedData");
  }
}
