/*
 * Copies property values from a properties XML element into a map supplied by the caller.
 * extractProperties hands the SchemaBasedProperties child to extractSchemaBasedProperties and the
 * CustomProperties child to extractCustomProperties, and both write into the same map. Because
 * custom properties run second, they overwrite schema-based entries with the same key. Each value
 * comes from a Value attribute, or else is wrapped as a ResIdProperty from a ResId attribute. For
 * schema-based properties only, a TransientExpression child is tried last.
 */
package oracle.adfmf.metadata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * SchemaBasedPropertiesUtils extracts the schema base and custom properties from the
 *   page, dataprovider and datatemplate definition.
 */
public class SchemaBasedPropertiesUtils {

    /**
     * Wraps the raw ResId attribute so that a resource reference stays distinguishable from a
     * literal Value in the map.
     */
    public static class ResIdProperty {
      public Object value;
    }

    /**
     * Holds the text of a TransientExpression element, stored as its own type rather than as a
     * plain value.
     */
    public static class TransientExpression {
      public String expression;
    }

    /**
     * Maps the public key stored in propsMap to the XML child element name that is searched for.
     * For example, label maps to LABEL, format maps to FMT_FORMAT, and TimezoneID maps to itself.
     */
    private static HashMap map = new HashMap();

    static
    {
        map.put("autoSubmit", "AUTOSUBMIT");
        map.put("category",       "CATEGORY");
        map.put("controlType",    "CONTROLTYPE");
        map.put("displayHeight",  "DISPLAYHEIGHT");
        map.put("displayHint",    "DISPLAYHINT");
        map.put("displayWidth",   "DISPLAYWIDTH");
        map.put("fieldorder",     "FIELDORDER");
        map.put("format",         "FMT_FORMAT");
        map.put("formatter",      "FMT_FORMATTER");
        map.put("label",          "LABEL");
        map.put("TimezoneID",     "TimezoneID");
        map.put("tooltip",       "TOOLTIP");
    }

    private static final String TIMEZONEID_NAME = "TimezoneID";


    /**
     * Get the internal schema based property key name by looking up the key
     *  in the property name map
     * @param key
     * @return object
     */
    public static Object getSchemaBasedPropertyName(Object key)
    {
      // Returns the XML element name for a public key, e.g. "tooltip" gives "TOOLTIP", and null
      // for keys not in the table.
      return map.get(key);
    }


    /**
     * Extract properties
     * @param propsElement
     * @param propsMap
     */
    public static void extractProperties(XmlAnyDefinition propsElement, Map propsMap)
    {
        // A null element adds nothing. Each child is passed on even when absent, because both
        // extract methods ignore a null element.
        if( propsElement != null )
        {
          XmlAnyDefinition schemaProps =
            propsElement.getChildDefinition( "SchemaBasedProperties" );
          extractSchemaBasedProperties(schemaProps, propsMap);

          XmlAnyDefinition customProps =
            propsElement.getChildDefinition( "CustomProperties" );
          extractCustomProperties(customProps, propsMap);
        }
    }

  /**
     * Extract the schema based  properties
     * @param propsElement
     * @param propsMap
     */
    public static void extractSchemaBasedProperties(XmlAnyDefinition propsElement, Map propsMap)
    {
        // The pass is driven by the table, not by the XML: each known element name is looked up,
        // so child elements missing from the table are ignored.
        if( propsElement != null && map != null  )
        {
           // Now get all the relevant schema based properties
            Iterator i = map.entrySet().iterator();

            while( i.hasNext() )
            {
                Map.Entry entry = (Map.Entry)i.next();
                String propName = (String)entry.getValue();
                XmlAnyDefinition prop = propsElement.getChildDefinition( propName );

                if( prop != null )
                {
                    Object propValue = prop.getAttributeValue( "Value" );
                    // Fallback order is the Value attribute, then ResId, then a
                    // TransientExpression child. An element with none of these adds no entry.
                    if( propValue == null )
                    {
                      if( prop.getAttributeValue( "ResId" ) != null )
                      {
                        // ResIdProperty class
                        // get the reference value from metadata.
                        propValue = new ResIdProperty();
                        ( (ResIdProperty)propValue ).value = prop.getAttributeValue( "ResId" );
                      }
                      else
                      {

                        // prop is reused for the child element, so after this line it no longer
                        // refers to the property element itself.
                        prop = prop.getChildDefinition( "TransientExpression" );

                        if( prop != null )
                        {
                          propValue = new TransientExpression();
                          ((TransientExpression)propValue).expression = prop.getText();
                        }
                      }
                    }

                    if (propValue != null)
                    {
                      // Stores under the public key, e.g. a LABEL element with Value "Name"
                      // becomes label -> "Name". Any existing entry for that key is replaced.
                      propsMap.put(entry.getKey(), propValue);
                    }
                }
            }
        }
    }

  /**
     * Extract the custom properties from propsElement
     * @param propsElement
     * @param propsMap
     */
    public static void extractCustomProperties(XmlAnyDefinition propsElement, Map propsMap)
    {
        if( propsElement != null && map != null )
        {
            List properties = propsElement.getChildDefinitions( "Property" );
            // Custom properties come from the Property children, keyed by each one's Name
            // attribute rather than by the table.
            if( properties != null && !properties.isEmpty() )
            {
                // Now get all the custom properties
                Iterator i = properties.iterator();
                while( i.hasNext() )
                {
                    XmlAnyDefinition property = (XmlAnyDefinition)i.next();
                    String propertyName = (String)property.getAttributeValue( "Name" );
                    // A Property is skipped when Utility.isEmpty reports its name empty.
                    if( Utility.isEmpty( propertyName ) ) continue;

                    Object propertyValue = property.getAttributeValue( "Value" );

                    // Unlike the schema-based pass, there is no TransientExpression fallback, so a
                    // Property with neither Value nor ResId is dropped.
                    if( propertyValue == null )
                    {
                        if( property.getAttributeValue( "ResId" ) != null )
                        {
                            propertyValue = new ResIdProperty();
                            ( (ResIdProperty)propertyValue ).value =
                                property.getAttributeValue( "ResId" );
                        }
                    }

                    if (propertyValue != null)
                    {
                      // With duplicate names, the later Property in list order wins, and it also
                      // overrides a schema-based entry with the same key.
                      propsMap.put(propertyName, propertyValue);
                    }
                }
            }
        }
    }


   
}
