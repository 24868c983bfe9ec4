package oracle.adfmf.metadata;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * Wraps an Item element and reads its "value" attribute.
 */
public class ItemDefinition
  extends XmlAnyDefinition
{
  // Value
  public static final String VALUE = "value";
  
  public ItemDefinition(XmlAnyDefinition xmlAnyDefinition)
  {
    super(xmlAnyDefinition);
  }

  public ItemDefinition()  
  {
    super();
  }
          
  //  ----------------------------------------------------------------------
  //  Specialized object access methods.
  //  ----------------------------------------------------------------------
 
  // -- Value -----------------------------------------------------------------
 
  /**
   *  Get the Value value from the xml.<p>
   *   
   *  @return The Value value.<p>
   */
  public String getValue()
  {
    return this.<String>getAttributeStringValue(VALUE);
  }
 
  // -- End of Value ----------------------------------------------------------
}
