package oracle.adfmf.metadata.dcx.rest;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.metadata.dcx.SourceDefinition;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * The Source of a REST data control: one definition element per request, each serving the
 * operation named by its @operation, or every operation when it names none.
 */
public class RestSourceDefinition extends SourceDefinition {
  public RestSourceDefinition(XmlAnyDefinition any) {
    super(any);
  }

  public List getDefinitionDefinitions() {
    List<RestDefinitionDefinition> defs = new ArrayList<RestDefinitionDefinition>();
    for (Object any : getChildDefinitions("definition")) {
      defs.add(new RestDefinitionDefinition((XmlAnyDefinition)any));
    }
    return defs;
  }

  /**
   * @return the first definition serving the operation, or null.
   */
  public RestDefinitionDefinition getDefinitionDefinition(String op) {
    for (Object def : getDefinitionDefinitions()) {
      String operation = ((RestDefinitionDefinition)def).getAttributeStringValue("operation");
      if (operation == null || operation.equals(op)) {
        return (RestDefinitionDefinition)def;
      }
    }
    return null;
  }
}
