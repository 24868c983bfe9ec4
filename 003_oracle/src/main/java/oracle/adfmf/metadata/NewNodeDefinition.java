/*
 * Wraps an XML element as a distinct type with no accessors of its own. All three constructors
 * pass their arguments straight to XmlAnyDefinition.
 */
package oracle.adfmf.metadata;

import oracle.adfmf.util.XmlAnyDefinition;

public class NewNodeDefinition
  extends XmlAnyDefinition
{
  public NewNodeDefinition(XmlAnyDefinition xmlAnyDefinition, String[] attrNames, String[] attrValues)
  {
    super(xmlAnyDefinition, attrNames, attrValues);
  }
  
  public NewNodeDefinition(XmlAnyDefinition xmlAnyDefinition)
  {
    super(xmlAnyDefinition);
  }
  
  public NewNodeDefinition()
  {
    super();
  }
          
}
