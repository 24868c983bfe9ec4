package oracle.adfmf.metadata.dcx.rest;

import java.util.HashMap;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * The parameters of a REST request: parameter children with @name and @value.
 */
public class RestParametersDefinition extends XmlAnyDefinition {
  public RestParametersDefinition(XmlAnyDefinition any) {
    super(any);
  }

  /**
   * @return a new map of parameter name to value.
   */
  public HashMap getParameters() {
    HashMap<String, String> params = new HashMap<String, String>();
    for (Object any : getChildDefinitions("parameter")) {
      XmlAnyDefinition param = (XmlAnyDefinition)any;
      params.put(param.getAttributeStringValue("name"), param.getAttributeStringValue("value"));
    }
    return params;
  }
}
