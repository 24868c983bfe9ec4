/*
 * Wraps a variable XML element and exposes its name, type and DefaultValue attributes as strings
 * and its IsQueriable attribute as a boolean.
 */
package oracle.adfmf.metadata;

import oracle.adfmf.util.XmlAnyDefinition;

public class VariableDefinition
  extends XmlAnyDefinition
{
  public VariableDefinition(XmlAnyDefinition xmlAnyDefinition, String[] attrNames, String[] attrValues)
  {
    super(xmlAnyDefinition, attrNames, attrValues);
  }
  
  public VariableDefinition(XmlAnyDefinition xmlAnyDefinition)
  {
    super(xmlAnyDefinition);
  }
  
  public VariableDefinition()
  {
    super();
  }
          
  public String getName()
  {
    return (String)getAttributeValue("name");
  }
    
  public String getType()
  {
    return (String)getAttributeValue("type");
  }

  public String getDefaultValue()
  {
    return (String)getAttributeValue("DefaultValue");
  }
  
  public boolean isQueriable()
  {
    // Turning the IsQueriable text into a boolean is left to getAttributeBooleanValue in the base
    // class.
    return getAttributeBooleanValue("IsQueriable");
  }
}
