/*
 * Wraps a resource bundle XML element and reads the PropertiesFile attribute from its
 * PropertiesBundle child.
 */
package oracle.adfmf.metadata;

import oracle.adfmf.util.XmlAnyDefinition;

public class ResourceBundleDefinition
  extends XmlAnyDefinition
{
  public ResourceBundleDefinition(XmlAnyDefinition xmlAnyDefinition, 
                                     String[] attrNames, String[] attrValues)
  {
    super(xmlAnyDefinition, attrNames, attrValues);
  }
  
  public ResourceBundleDefinition(XmlAnyDefinition xmlAnyDefinition)
  {
    super(xmlAnyDefinition);
  }
  
  public ResourceBundleDefinition()
  {
    super();
  }
          
  //  ----------------------------------------------------------------------
  //  Specialized object access methods.
  //  ----------------------------------------------------------------------
  
  public String getPropertiesFile()
  {
     final XmlAnyDefinition rbe  = getChildDefinition("PropertiesBundle");
     
     // Returns null when there is no PropertiesBundle child instead of dereferencing it. The cast
     // assumes the attribute, when set, is a String.
     return rbe == null ? null : (String)rbe.getAttributeValue("PropertiesFile");
  }            
  
}
