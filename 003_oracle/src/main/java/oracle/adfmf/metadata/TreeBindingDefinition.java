/*
 * Wraps a tree binding XML element, reading its id and IterBinding attributes and finding
 * nodeDefinition children by name or by DefName. getNodeDefinitionAttrNames walks from
 * nodeDefinition to AttrNames to Item elements and collects each Item's Value attribute.
 */
package oracle.adfmf.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.adfmf.metadata.page.TreeNodeDefinition;
import oracle.adfmf.util.XmlAnyDefinition;

public class TreeBindingDefinition
  extends XmlAnyDefinition
{
  public TreeBindingDefinition(XmlAnyDefinition xmlAnyDefinition, String[] attrNames, String[] attrValues)
  {
    super(xmlAnyDefinition, attrNames, attrValues);
  }
  
  public TreeBindingDefinition(XmlAnyDefinition xmlAnyDefinition)
  {
    super(xmlAnyDefinition);
  }
  
  public TreeBindingDefinition()
  {
    super();
  }
          
  public String getId()
  {
    return (String)getAttributeValue("id");
  }
        
  public String getIterBinding()
  {
    return (String)getAttributeValue("IterBinding");
  }
        
  
  // getNodeDefinitionDefinitions
  public List getNodeDefinitionDefinitions()
  {
    // Returns every nodeDefinition child as an untyped list.
    return(getChildDefinitions("nodeDefinition"));
  }
  
  // getNodeDefinitionDefinition
  public XmlAnyDefinition getNodeDefinitionDefinition(final String name)
  {
    return(getChildDefinition("nodeDefinition","name",name));
  }
  
  public TreeNodeDefinition getNodeDefinitionByDefName(final String defName)
  {
    // Matches on the DefName attribute, not name, and wraps a hit as a TreeNodeDefinition. Returns
    // null when no child matches.
    final XmlAnyDefinition def = getChildDefinition("nodeDefinition","DefName",defName);
    return def == null ? null : new TreeNodeDefinition(def);
  }
  
  // getNodeDefinitionAttrNames
  public List getNodeDefinitionAttrNames(final String name)
  {
    // Returns a new list in every case. It is empty when the named node definition or its
    // AttrNames child is missing, so callers need no null check.
    List attrNames = new ArrayList();
    final XmlAnyDefinition nodeDef = getNodeDefinitionDefinition(name);
    
    if (nodeDef != null)
    {
      XmlAnyDefinition childDef = nodeDef.getChildDefinition("AttrNames");
      if (childDef != null) 
      {
        List items = childDef.getChildDefinitions("Item");
        
        for (Iterator i = items.iterator(); i.hasNext(); )
        {
          // Adds one value per Item in list order, so the result's size equals the number of Item
          // children.
          String value = (String)((XmlAnyDefinition)i.next())
                                 .getAttributeValue("Value");
          attrNames.add(value);
        }
      }
    }
    return attrNames;
  }
}
