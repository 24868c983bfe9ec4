/*
 * Wraps a parsed XML element that holds nested map elements, each found by its id attribute, whose
 * mapEntry children are found by their key attribute. getMapEntryDefinition(id, key) chains the
 * two lookups.
 */
package oracle.adfmf.metadata;

import oracle.adfmf.util.XmlAnyDefinition;

public class MapDefinition
  extends XmlAnyDefinition
{
  public MapDefinition(XmlAnyDefinition xmlAnyDefinition, String[] attrNames, String[] attrValues)
  {
    super(xmlAnyDefinition, attrNames, attrValues);
  }
  
  public MapDefinition(XmlAnyDefinition xmlAnyDefinition)
  {
    super(xmlAnyDefinition);
  }
  
  public MapDefinition()
  {
    super();
  }
  
  public String getId()
  {
    return (String)getAttributeValue("id");
  }
  
  public MapEntryDefinition getMapEntryDefinition(String id, String key)
  {
    MapDefinition mapDef = getMapDefinition(id);
    return(getMapEntryDefinition(mapDef, key));
  }
  
  public MapEntryDefinition getMapEntryDefinition(MapDefinition mapDef, String key)
  {
    XmlAnyDefinition def = null;
    
    // mapDef is dereferenced directly, so it must be non-null.
    def = mapDef.getChildDefinition("mapEntry", "key", key);
    
    // Returns null rather than a wrapper when no mapEntry child carries the given key.
    return (def == null ? null : new MapEntryDefinition(def));
  }

  public MapDefinition getMapDefinition(String id)
  {
    return( new MapDefinition( getChildDefinition("map","id",id) ));
  }
  
}
