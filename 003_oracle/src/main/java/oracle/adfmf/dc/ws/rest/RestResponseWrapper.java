/*
 * Abstract view of one REST response element: its name, child wrappers, attribute names and
 * values, and text. The create overloads pick a string-backed or XmlAnyDefinition-backed
 * implementation by argument type.
 */
package oracle.adfmf.dc.ws.rest;

import java.util.List;
import java.util.Set;

import oracle.adfmf.util.XmlAnyDefinition;

abstract class RestResponseWrapper
{
  abstract String getElementName();
  
  abstract List getChildren();
  
  abstract Set getAttributeNames();
  
  abstract Object getAttributeValue(String attrName);
  
  abstract String getText();
  
  static RestResponseWrapper create(String response)
  {
    return new StringResponseWrapper(response);
  }

  static RestResponseWrapper create(XmlAnyDefinition anyDefinition)
  {
    return new AnyResponseWrapper(anyDefinition);
  }

}
