/*
 * Wraps an already parsed XML element and reads its parameter attributes by name: each getter
 * casts the stored attribute value to a string, and isStructured turns that string into a boolean.
 */
package oracle.adfmf.metadata.bean;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

public class ParameterInfoDefinition extends XmlAnyDefinition {

  private static final String[] attributes = {
    "id", "Namespace", "isStructured", "ReturnNodeName", "Type"};

  /**
   * Empty, so no child element names are passed to the superclass.
   */
  private static final String[] children = {
  };

  public ParameterInfoDefinition(XmlAnyDefinition xad) {
    super(xad, attributes, children);
  }

  public String getNamespace() {
    return (String)getAttributeValue("Namespace");
  }

  public String getId() {
    return (String)getAttributeValue("id");
  }

  public String getType() {
    return (String)getAttributeValue("Type");
  }

  public boolean isStructured() {
    return Utility.stringToBool((String)getAttributeValue("isStructured"));
  }
  
  public String getReturnNodeName() {
    return (String)getAttributeValue("ReturnNodeName");
  }
}
