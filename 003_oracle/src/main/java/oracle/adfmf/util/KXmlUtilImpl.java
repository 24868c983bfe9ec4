package oracle.adfmf.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adfmf.framework.exception.AdfException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** KXml utility implementation.  This implementation uses the XmlPullParser
 *  for loading/parsing XML.
 */
public final class KXmlUtilImpl extends KXmlUtil
{

    /** Create a list of objects from an XML document.  The objects in the
     * list are created from elements that are direct children of the
     * currentElement.  The specified <code>listEntryElement</code> determines
     * which elements are in the list.
     * @param parser XmlPullParser instance
     * @param listElement The name of the list element 
     * @param listEntryElement The name of the list entry element which is a child of the list.
     * @param attributeName The name of the attribute for each list entry.
     * @return List instance populated with the list of entries.  If there are no entries,
     *     an empty list is returned.
     */
    public List loadXmlIntoList(XmlPullParser parser, String listElement, String listEntryElement, String attributeName)
    {
        String elementName;
        int eventType;
        try
        {
            elementName = parser.getName();
            eventType = parser.getEventType();
            
        }
        catch (Exception e)
        {
            throw new AdfException(e);
        }
        
        List list = new ArrayList();
        
        // The parser must be on the START_TAG of listElement. Anything else gives an empty list
        // and leaves the parser where it was.
        if (eventType == XmlPullParser.START_TAG  &&  elementName.equals(listElement))
        {
            try
            {
                do
                {
                    // If the document ends without the closing list tag, next() throws, and the
                    // caller sees an AdfException.
                    parser.next();
                    elementName = parser.getName();
                    eventType = parser.getEventType();
                    // The event type is tested before the name, so null names from text events are
                    // never dereferenced.
                    if ((eventType == XmlPullParser.START_TAG) &&
                        elementName.equals(listEntryElement))
                    {
                        // A missing attribute adds null. Entries at any depth inside the list are
                        // collected, not only direct children.
                        String listEntry = parser.getAttributeValue(null, attributeName);
                        list.add(listEntry);
                    }
                } while (!((eventType == XmlPullParser.END_TAG)  &&  elementName.equals(listElement)));
            }
            catch (Exception e)
            {
                throw new AdfException(e);
            }
        }
        
        return list;
    }

    /**
     * Create a map of objects from an XML document.
     * @param parser XmlPullParser instance
     * @param mapElementName The name of the map element
     * @param mapEntryElementName The name of the map entry element which is a direct child of the list.
     * @param key The name of the attribute for the map entry key name.
     * @param value The name of the attribute for the map entry value name.
     * @return Map instance populated with the list of entries.  If there are no entries,
     *     an empty map is returned.
     */
    public Map loadXmlIntoMap(XmlPullParser parser, String mapElementName, 
                              String mapEntryElementName, String key, 
                              String value) {
        
        Map map = new HashMap();
        
        try
        {
            String elementName = null;
            int eventType = 0;
            do
            {
                // The loop advances first, so the current event is taken to be the map's start tag
                // and is never checked.
                parser.next();
                elementName = parser.getName();
                eventType = parser.getEventType();
                switch (eventType)
                {
                case XmlPullParser.START_TAG:
                    if (mapEntryElementName.equals(elementName))
                    {
                        Object k = parser.getAttributeValue(null, key);
                        Object v = parser.getAttributeValue(null, value);
                        
                        // Duplicate keys keep the last value, and missing attributes give null
                        // keys or values. Entries at any depth are collected.
                        map.put(k, v);
                    }
                    break;
                default:
                    break;
                }
            } while (!((eventType == XmlPullParser.END_TAG)  &&  elementName.equals(mapElementName)));
        }
        catch (Exception e)
        {
            throw new AdfException(e);
        }
        
        return map;
    }


    /** Create a parsed Object from the current document's root element.
     * @param parser The XmlPullParser instance which is current
     * @param elementType The class representation of the parsed object
     * @return The parsed object as an instance of the element Type.
     */
    public Object loadFromXml(XmlPullParser parser, Class elementType)
    {
        String elementName;
        int eventType;        
        
        try
        {
            elementName = parser.getName();
            eventType = parser.getEventType();
        }
        catch (Exception e)
        {
            throw new AdfException(e);
        }

        KXmlParsableElement element = null;
        
        try
        {
            // elementType needs an accessible no-arg constructor and must implement
            // KXmlParsableElement. Each failure is rethrown as AdfException.
            element = (KXmlParsableElement)elementType.newInstance();
        }
        catch (InstantiationException e)
        {
            throw new AdfException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new AdfException(e);
        }
        catch (ClassCastException e)
        {
            throw new AdfException(e);
        }
        
        String startElementName = elementName;
        try
        {
            // Attributes are read while the parser is still on the element's own start tag.
            element.parseAttributes(parser);
            do
            {
                parser.next();
                elementName = parser.getName();
                eventType = parser.getEventType();
                switch (eventType)
                {
                case XmlPullParser.START_TAG:
                    // parseChild gets the parser on the child's start tag. Events it consumes are
                    // not seen by this loop.
                    element.parseChild(parser);
                    break;
                case XmlPullParser.TEXT:
                    element.parseText(parser);
                    break;
                default:
                    break;
                }
            } while (!((eventType == XmlPullParser.END_TAG)  &&  elementName.equals(startElementName)));
        }
        catch (Exception e)
        {
            throw new AdfException(e);
        }
        
        return element;
    }
    
    private static String stripNamespace(String elementName)
    {
        int index;
        if (elementName == null) {
            return elementName;
        } else {
            // Keeps the text after the last colon: "ns:item" gives index 3 and "item". With no
            // colon the index is 0, which keeps the whole name.
            index = elementName.lastIndexOf(':') + 1;
        }
        // A trailing colon, as in "ns:", leaves the name unchanged.
        if ((index < 0) || (index >= elementName.length()))
            return elementName;
        else
            return elementName.substring(index);
    }

    private static boolean elementNamesMatch(String elementName1, 
                                             String elementName2){
        // Both names must be non-null. Prefixes are ignored, so "a:item" matches "item" and
        // "b:item".
        return stripNamespace(elementName1).equals(stripNamespace(elementName2));
    }

    
    /** Create a parsed Object from the current document's root element.
     * @param parser The XmlPullParser instance which is current
     * @param elementType The class representation of the parsed object
     * @param elementNameExpected The expected element name.  If this does not
     *     match the current root element, an IllegalArgumentException is thrown.
     * @return The parsed object as an instance of the element Type.
     */
    public Object loadFromXml(XmlPullParser parser, Class elementType, String elementNameExpected)
    {
        String elementName;
        int eventType;
        
        try
        {
            elementName = parser.getName();
            eventType = parser.getEventType();
        }
        catch (Exception e)
        {
            throw new AdfException(e);
        }
        
        // This is thrown outside the try blocks, so a direct caller receives
        // IllegalArgumentException rather than AdfException.
        if (!elementNamesMatch(elementNameExpected, elementName)) {
            throw new IllegalArgumentException(Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11094",
                                                                         new Object[] {"KXmlUtil.loadFromXml",
                                                                                       elementName, elementNameExpected}));
        }
        
        KXmlParsableElement element = null;

        try
        {
            element = (KXmlParsableElement)elementType.newInstance();
        }
        catch (InstantiationException e)
        {
            throw new AdfException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new AdfException(e);
        }
        catch (ClassCastException e)
        {
            throw new AdfException(e);
        }
        
        try
        {
            element.parseAttributes(parser);
            do
            {
                parser.next();
                elementName = parser.getName();
                eventType = parser.getEventType();
                switch (eventType)
                {
                case XmlPullParser.START_TAG:
                    // parseChild must consume nested elements that share the expected local name,
                    // or their end tag ends this loop early.
                    element.parseChild(parser);
                    break;
                case XmlPullParser.TEXT:
                    element.parseText(parser);
                    break;
                default:
                    break;
                }
            } while (!((eventType == XmlPullParser.END_TAG)  &&  elementNamesMatch(elementName, elementNameExpected)));
        }
        catch (Exception e)
        {
            throw new AdfException(e);
        }
        
        return element;
    }
    
    
    /** Create a parsed Object from the current document's root element.  The object is created
     * by:
     * <ol>
     * <li> Parsing the InputStream
     * <li> Locating the root element
     * <li> Verifying the root element is of the correct type
     * <li> Creating the parsed object from the root element and its children
     * <li> returning the object 
     * </ol>
     * 
     * @param is The InputStream from which to parse the data.
     * @param rootElementType The class representation of the parsed object
     * @param rootElementName The expected element name.  If this does not
     *     match the root element, an exception is thrown.
     * @return The parsed object as an instance of the element Type.
     */
    public Object loadFromXml(InputStream is, Class rootElementType, String rootElementName) {
    return loadFromXml(is, rootElementType, rootElementName, false);
}
    
    /** Create a parsed Object from the current document's root element.  The object is created
     * by:
     * <ol>
     * <li> Parsing the InputStream
     * <li> Locating the root element
     * <li> Verifying the root element is of the correct type
     * <li> Creating the parsed object from the root element and its children
     * <li> returning the object 
     * </ol>
     * 
     * @param is The InputStream from which to parse the data.
     * @param rootElementType The class representation of the parsed object
     * @param rootElementName The expected element name.  If this does not
     *     match the root element, an exception is thrown.
     * @param useNamespaces Whether to allow namespace support or not when parsing with the XmlPullParser.
     * @return The parsed object as an instance of the element Type.
     */
    public Object loadFromXml(InputStream is, Class rootElementType, 
                              String rootElementName, boolean useNamespaces)
    {
        // A null stream gives null rather than an exception.
        if (is == null)
            return null;
        
        try
        {
            XmlPullParser parser = 
                XmlPullParserFactory.newInstance().newPullParser();
            // Namespace processing is on only when requested. With it off, names keep their
            // prefix, which elementNamesMatch strips.
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process" +
                              "-namespaces", useNamespaces);

            // A null encoding leaves detection to the parser. The stream is not closed here.
            parser.setInput(is, null);
            
            do
            {
                // Skips the prolog, comments and other events up to the first start tag, which is
                // taken as the root.
                if (parser.getEventType() == XmlPullParser.START_TAG)
                {

                    // A root-name mismatch thrown from here is caught below and reaches the caller
                    // as AdfException.
                    return loadFromXml(parser, rootElementType, rootElementName);
                }
                
                parser.next();
            } while (parser.getEventType() != XmlPullParser.END_DOCUMENT);
        }
        catch (Exception e)
        {
            throw new AdfException(e);
        }
        
        // If no start tag comes before END_DOCUMENT, the result is null.
        return null;
    }

    /**
     * Gets the value of a boolean attribute of an element. If the value is undefined or is not a valid
     * <code>true</code> or <code>false</code> value, the <code>defaultValue</code> is returned.
     *
     * @param parser The parser instance.
     * @param namespace The namespace of the attribute.
     * @param attribute The attribute name.
     * @param defaultValue The value to return when the attribute value is not defined or is not valid.
     * @return <code>true</code> or <code>false</code>.
     */
    public boolean getAttributeValueAsBoolean(XmlPullParser parser,
                                              String namespace,
                                              String attribute,
                                              boolean defaultValue)
    {
        String attrValue = parser.getAttributeValue(namespace, attribute);
        
        if (attrValue == null)
            return defaultValue;
        
        // Matching is case-insensitive, so "TRUE" and "False" both count. Values such as "yes" or
        // "1" give defaultValue.
        attrValue = attrValue.toLowerCase();
        
        if (attrValue.equals("true"))
            return true;
        
        if (attrValue.equals("false"))
            return false;
        
        return defaultValue;
    }
    
}
