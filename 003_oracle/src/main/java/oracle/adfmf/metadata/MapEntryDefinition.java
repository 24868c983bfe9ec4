/*
 * Wraps one mapEntry XML element and reads its key and value attributes as strings.
 */
package oracle.adfmf.metadata;

import oracle.adfmf.util.XmlAnyDefinition;

public class MapEntryDefinition
  extends XmlAnyDefinition
{
  public MapEntryDefinition(XmlAnyDefinition xmlAnyDefinition, String[] attrNames, String[] attrValues)
  {
    super(xmlAnyDefinition, attrNames, attrValues);
  }
  
  public MapEntryDefinition(XmlAnyDefinition xmlAnyDefinition)
  {
    super(xmlAnyDefinition);
  }
  
  public MapEntryDefinition()
  {
    super();
  }
          
  public String getKey()
  {
    // The cast throws ClassCastException if the attribute holds a non-String value.
    return (String)getAttributeValue("key");
  }
        
  public String getValue()
  {
    return (String)getAttributeValue("value");
  }
}
