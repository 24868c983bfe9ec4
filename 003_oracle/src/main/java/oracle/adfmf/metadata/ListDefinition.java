package oracle.adfmf.metadata;

import java.util.Collections;
import java.util.List;

import oracle.adfmf.metadata.page.AttributeValuesDefinition;
import oracle.adfmf.util.XmlAnyDefinition;

public class ListDefinition
  extends AttributeValuesDefinition
{
  public ListDefinition(XmlAnyDefinition xmlAnyDefinition)
  {
    super(xmlAnyDefinition);
  }
  public ListDefinition()  
  {
    super();
  }
          
  //  ----------------------------------------------------------------------
  //  Specialized object access methods.
  //  ----------------------------------------------------------------------
 
  // -- ListAttrNames ---------------------------------------------------------
 
  /**
   *  Get the ListAttrNames value from the xml.<p>
   *   
   *  @return The ListAttrNames value.<p>
   */
  public XmlAnyDefinition getListAttrNames()
  {
    return this.<XmlAnyDefinition>getChildDefinition(_LIST_ATTR_NAMES);
  }
  
  /**
   * This returns null when either the ListAttrNames child or its Item child is missing. Otherwise
   * it wraps the Item child returned by getChildDefinition.
   */
  public ItemDefinition getListAttrNamesItem()
  {
    XmlAnyDefinition item = null;
    XmlAnyDefinition listAttrNames = getListAttrNames();
    
    if( listAttrNames != null )
      item = listAttrNames.getChildDefinition("Item");
      
    return( item == null ? null : new ItemDefinition( item) );
  }
 
  // -- End of ListAttrNames --------------------------------------------------
 
  // -- ListDisplayAttrNames --------------------------------------------------
 
  /**
   *  Get the ListDisplayAttrNames value from the xml.<p>
   *   
   *  @return The ListDisplayAttrNames value.<p>
   */
  public XmlAnyDefinition getListDisplayAttrNames()
  {
    return this.<XmlAnyDefinition>getChildDefinition(_LIST_DISPLAY_ATTR_NAMES);
  }
  
  public ItemDefinition getListDisplayAttrNamesItem()
  {
    XmlAnyDefinition item = null;
    // This looks up the same child as getListDisplayAttrNames. The null handling matches
    // getListAttrNamesItem.
    XmlAnyDefinition dispAttrNames = getChildDefinition( _LIST_DISPLAY_ATTR_NAMES );
    
    if( dispAttrNames != null )
      item = dispAttrNames.getChildDefinition( "Item" );
      
    return( item == null ? null : new ItemDefinition( item) );
  }
 
  // -- End of ListDisplayAttrNames -------------------------------------------
 
  // -- ListIter --------------------------------------------------------------
 
  /**
   *  Get the ListIter value from the xml.<p>
   *   
   *  @return The ListIter value.<p>
   */
  public String getListIter()
  {
    return this.<String>getAttributeStringValue(_LIST_ITER_ATTRIBUTE);
  }
 
  // -- End of ListIter -------------------------------------------------------
 
  // -- ListOperMode ----------------------------------------------------------
 
  /**
   *  Get the ListOperMode value from the xml.<p>
   *   
   *  @return The ListOperMode value.<p>
   */
  public String getListOperMode()
  {
    return this.<String>getAttributeStringValue(_LIST_OPER_MODE_ATTRIBUTE);
  }
 
  // -- End of ListOperMode ---------------------------------------------------
 
  // -- StaticList ------------------------------------------------------------
 
  /**
   *  Get the StaticList value from the xml.<p>
   *   
   *  @return The StaticList value.<p>
   */
  public boolean isStaticList()
  {
    // The StaticList attribute is read as a boolean flag.
    return getAttributeBooleanValue(_STATIC_LIST_ATTRIBUTE);
  }
 
  // -- End of StaticList -----------------------------------------------------
 
  // -- Uses ------------------------------------------------------------------
 
  /**
   *  Get the Uses value from the xml.<p>
   *   
   *  @return The Uses value.<p>
   */
  public String getUses()
  {
    return getAttributeStringValue(_USES_ATTRIBUTE);
  }
 
  // -- End of Uses -----------------------------------------------------------
  
  // -- ValueList ------------------------------------------------------------
  
  /**
   *  Get the ValueList value from the xml.<p>
   *   
   *  @return The ValueList value.<p>
   */
  public List<XmlAnyDefinition> getValueList()
  {
    // When there is no ValueList element, the result is an empty immutable list, never null, so
    // callers can iterate without a check but must not add to it.
    final XmlAnyDefinition valueList = getChildDefinition(_VALUE_LIST);
  
    if(valueList != null){
      return valueList.getChildDefinitions("Item");
    }else{
      return Collections.emptyList();
    }
  }
 
  // -- End of ValueList -----------------------------------------------------
 
  public static final String NAVIGATION_MODE = "navigation";
  /**
   * These are named mode values used by callers; this class does not compare them against
   * getListOperMode itself.
   */
  public static final String MULTISELECT_MODE = "multiSelect";

  private static final String _LIST_ITER_ATTRIBUTE = "ListIter";
  private static final String _LIST_OPER_MODE_ATTRIBUTE = "ListOperMode";
  private static final String _STATIC_LIST_ATTRIBUTE = "StaticList";
  private static final String _USES_ATTRIBUTE = "Uses";
  private static final String _VALUE_LIST = "ValueList";
  private static final String _LIST_ATTR_NAMES = "ListAttrNames";
  private static final String _LIST_DISPLAY_ATTR_NAMES = "ListDisplayAttrNames";
}
