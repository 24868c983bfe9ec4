package oracle.adfmf.dc.ws.rest;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.adfmf.framework.AdfmfConfigProperties;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.metadata.bean.AccessorAttributeDefinition;
import oracle.adfmf.metadata.bean.AttributeDefinition;
import oracle.adfmf.metadata.bean.JavaBeanDefinition;
import oracle.adfmf.metadata.cache.MetaDataFrameworkManager;
import oracle.adfmf.util.AttributeInfo;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.GenericVirtualType;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * Generic type built from a REST response, typed by a JavaBeanDefinition.
 */
public class RestGenericType
    extends GenericVirtualType
{
  /**
   * Attribute name under which the text of an XML node is stored
   */
  public static final String NODE_VALUE_TEXT_TAG = "_text";

  // This property is used to determine, whether to throw an exception
  // when the generic type conversion validation fails for the current data control operation or not
  private static boolean s_genericTypeConversionValidated = AdfmfConfigProperties.isGenericTypeConversionValidated();
  /**
   * Definition that types the loaded values. It stays null when built through the two-argument
   * constructor, or when copied from a type that is not a RestGenericType.
   */
  protected JavaBeanDefinition m_jbd = null;


  /**
   * Construction method
   *
   * @param jbd
   */
  public static RestGenericType create(String namespace, String elementName, RestResponseWrapper wrappedResponse, JavaBeanDefinition jbd)
  {
    // Builds the whole subtree at once: the constructor loads the response, and accessor children
    // are created recursively through this same method.
    return new RestGenericType(namespace, elementName, wrappedResponse, jbd);
  }


  /**
   * Constructor
   *
   * @param namespace
   * @param beanClass
   */
  public RestGenericType(String namespace, String beanClass)
  {
    super(namespace, beanClass);
  }
  
  public RestGenericType(GenericVirtualType gt)
  {
    copy(gt, true);
    // Only a RestGenericType carries a definition, so copies of other generic types keep m_jbd
    // null.
    if (gt instanceof RestGenericType)
    {
      m_jbd = ((RestGenericType)gt).m_jbd;
    }
  }

  /**
   * Constructor
   * @param jbd
   */
  protected RestGenericType(String namespace, String elementName, RestResponseWrapper wrappedResponse, JavaBeanDefinition jbd)
  {
    // The element name is passed as the bean class argument of the two-argument constructor.
    this(namespace, elementName);
    this.m_jbd = jbd;
    // A null response gives an empty type that still holds its definition.
    if (wrappedResponse != null)
    {
      load(wrappedResponse, jbd);
    }
  }

  /**
   * Get the XmlAnyDefinition of the child element
   *
   * @param any
   * @param name
   * @return
   */
  public static XmlAnyDefinition getChildDefinition(JavaBeanDefinition any, String name)
  {
    return getChildDefinition(any, name, false);
  }


  /**
   * Get the XmlAnyDefinition of the child element
   *
   * @param any
   * @param name
   * @param preferAccessorAttribute
   * @return
   */
  public static XmlAnyDefinition getChildDefinition(JavaBeanDefinition any, String name, boolean preferAccessorAttribute)
  {
    // A null definition resolves every name to null, so callers treat the name as unknown.
    if( any==null )
    {
      return null;
    }

    // The flag only changes the lookup order, which matters when a name exists both as a plain
    // attribute and as an accessor.
    if( preferAccessorAttribute )
    {
      AccessorAttributeDefinition aad = any.getAccessorAttributeDefinition(name);

      if( aad!=null )
      {
        return aad;
      }

      return any.getAttributeDefinition(name);
    }

    AttributeDefinition ad = any.getAttributeDefinition(name);
    if( ad!=null )
    {
      return ad;
    }

    return any.getAccessorAttributeDefinition(name);
  }


  /**
   * Get target namespace so we can store this value in the descendant XmlAnyDefinition objects
   *
   * @param any
   * @return
   */
  public static String getTargetNamespace(XmlAnyDefinition any)
  {
    if (any == null)
    {
      return null;
    }

    // Any missing level, from Properties down to the Property entry, yields null rather than an
    // error.
    XmlAnyDefinition propsDef = any.getChildDefinition("Properties");
    if (propsDef == null)
    {
      return null;
    }

    // Attribute definitions keep their properties under 'CustomProperties'
    if (any instanceof AttributeDefinition)
    {
      propsDef = propsDef.getChildDefinition("CustomProperties");
      if (propsDef == null)
      {
        return null;
      }
    }

    XmlAnyDefinition propDef = propsDef.getChildDefinition("Property", "Name",
                                                           "targetnamespace");

    // The lowercase property name is checked first; the camel-case spelling is only a fallback.
    if (propDef == null)
    {
      // try again with old capitalization.
      propDef = propsDef.getChildDefinition("Property", "Name",
                                            "targetNamespace");

      if (propDef == null)
      {
        return null;
      }
    }


    // The Value attribute is cast to String, so a non-string value here raises ClassCastException.
    return (String)propDef.getAttributeValue("Value");
  }
  
  protected void load(RestResponseWrapper wrappedResponse, JavaBeanDefinition jbd)
  {
    // jbd must not be null, because the class map reads its attribute definitions. The map is
    // built once per node and shared by attributes, children and text.
    Map attributeClassMap = createAttributeClassMap(jbd);

    loadAttributes(wrappedResponse, jbd, attributeClassMap);
    loadChildren(wrappedResponse, jbd, attributeClassMap);
    
    // Node text is handled after attributes and children. It is stored under _text only when the
    // definition declares that name; otherwise it is dropped without the unknown-name handling.
    String nodeText = wrappedResponse.getText();
    if(!Utility.isEmpty(nodeText))
    {
      XmlAnyDefinition nodeDef = getChildDefinition(jbd, RestGenericType.NODE_VALUE_TEXT_TAG);
      if(null != nodeDef)
      {
        String targetNamespace = getTargetNamespace(nodeDef);
        defineAttributeForAttributeDefinition(targetNamespace, RestGenericType.NODE_VALUE_TEXT_TAG, nodeText, attributeClassMap);
      }
    }    
  }
  
  protected void loadAttributes(RestResponseWrapper wrappedResponse, JavaBeanDefinition jbd, Map attributeClassMap)
  {
    Set attrNames = wrappedResponse.getAttributeNames();
    if (null != attrNames && attrNames.size() > 0)
    {
      Iterator attrNamesIter = attrNames.iterator();
      while(null != attrNamesIter && attrNamesIter.hasNext())
      {
        String attrName;
        Object nameObj = attrNamesIter.next();
        if (nameObj instanceof AttributeInfo)
        {
          attrName = ((AttributeInfo) nameObj).getName();
        }
        else if (nameObj instanceof String)
        {
          attrName = (String) nameObj;
        }
        else
        {
          // Don't know what kind of attrName this is, skip it
          attrName = null;
        }
        // Namespace declarations (xmlns:...) are never treated as data attributes.
        if (attrName != null && !attrName.startsWith("xmlns:"))
        {
          // Some attribute names have dash, convert to underscore,
          // because '-' is an illegal character for Java variable name
          attrName = Utility.normalizeString(attrName);
  
          XmlAnyDefinition xmlAnyAttrDef = getChildDefinition(jbd, attrName);
          String          targetNamespace = getTargetNamespace(xmlAnyAttrDef);
  
          // An XML attribute that maps to an accessor definition is handled as unknown, the same
          // as one with no definition at all.
          if (xmlAnyAttrDef instanceof AttributeDefinition)
          {
            String attrValue = (String)wrappedResponse.getAttributeValue(attrName);
  
            defineAttributeForAttributeDefinition(targetNamespace, attrName,
                                                  attrValue, attributeClassMap);            
          }
          else
          {
            handleUnknownAttribute(attrName,wrappedResponse);
          }
        }
      }
    }
  }

  /**
   * With validation off, unknown attributes are ignored. With it on, the exception is thrown
   * whatever the log level; only the logging depends on SEVERE being enabled.
   */
  protected void handleUnknownAttribute(String attrName, RestResponseWrapper wrappedResponse)
  {
    // Throw AdfException only when generic type conversion validation is configured
    if(s_genericTypeConversionValidated) 
    {
      String elemName = wrappedResponse.getElementName();      
      if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
      {
        Trace.logSevere(Utility.FrameworkLogger, RestGenericType.class, "handleUnknownAttribute", 
          "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11153", new Object[]{attrName, elemName});   
        Trace.log(Utility.FrameworkLogger, Level.FINE, RestGenericType.class, "handleUnknownAttribute", 
          "Unknown attribute name &#39;{0}&#39; encountered in element node &#39;{1}&#39;", new Object[]{attrName, elemName});
      }
      
      throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11153", new Object[0]);
    }
  }

  protected void loadChildren(RestResponseWrapper wrappedResponse, JavaBeanDefinition jbd, Map attributeClassMap)
  {
    List children = wrappedResponse.getChildren();
    
    // getChildren must not return null here, unlike the grandchildren check below.
    int count = children.size();

    for (int i = 0; i < count; i++)
    {
      String childName = "";
      RestResponseWrapper child = (RestResponseWrapper) children.get(i);
      childName = child.getElementName(); // obtain the tag name
      childName = Utility.normalizeString(childName); // Convert to java variable naming style
      
      XmlAnyDefinition childDef = getChildDefinition(jbd, childName);
      String    targetNamespace = getTargetNamespace(childDef);

      if (childDef instanceof AttributeDefinition)
      {
        List grandChildren = child.getChildren();
        // An attribute-typed child that has child elements of its own is skipped silently rather
        // than reported as unknown.
        if (grandChildren == null || grandChildren.size() < 1)
        {
          String childValue = child.getText();
          defineAttributeForAttributeDefinition(targetNamespace, childName, childValue, attributeClassMap);        
        }
      }
      else if (childDef instanceof AccessorAttributeDefinition)
      {
        AccessorAttributeDefinition attrDef = (AccessorAttributeDefinition)childDef;
        // The nested definition is resolved by bean class name, and the child's subtree is loaded
        // before the next sibling.
        JavaBeanDefinition jbdChild = MetaDataFrameworkManager.getInstance().getJavaBeanDefinitionByName(attrDef.getBeanClass());
        RestGenericType rgt = RestGenericType.create(targetNamespace, childName, child, jbdChild);
        // The recorded class is always RestGenericType, since create never returns a subclass.
        defineAttribute(targetNamespace, childName, rgt.getClass(), rgt);
      }
      else
      {
        handleUnknownChild(childName, wrappedResponse, jbd, child);
      }
    }
  }
  
  /**
   * Same rule as for unknown attributes: it throws only when generic type conversion validation is
   * configured, and logging only depends on SEVERE.
   */
  protected void handleUnknownChild(String childName, RestResponseWrapper wrappedResponse, JavaBeanDefinition jbd, RestResponseWrapper child)
  {
    // Throw AdfException only when generic type conversion validation is configured
    if(s_genericTypeConversionValidated) 
    {
      String elemName = wrappedResponse.getElementName();      
      if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
      {
        Trace.logSevere(Utility.FrameworkLogger, RestGenericType.class, "load", 
          "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11152");        
        Trace.log(Utility.FrameworkLogger, Level.FINE, RestGenericType.class, "load", 
          "Unknown child node &#39;{0}&#39; encountered in element node &#39;{1}&#39;", new Object[]{childName, elemName});
      }
      
      throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11152", new Object[0]);
    }
  }
  

  private void defineAttributeForAttributeDefinition(String targetNamespace, String name, String strValue, Map attributeClassMap)
  {
    /* Use the type info from the metadata to convert the value to a Java object. */
    Class   attrClass = (Class)attributeClassMap.get(name);
    Object  value = EmbeddedUtility.convert(strValue, attrClass);
    
    // When conversion yields null, the declared class is kept so the attribute is still typed.
    defineAttribute(targetNamespace, name, value==null?attrClass:value.getClass(), value);        
  }
  
  private Map createAttributeClassMap(JavaBeanDefinition jbd)
  {
    Map map = new HashMap();
    
    List list    = jbd.getAttributeDefinitions();
    Iterator it  = list.iterator();
    while (it.hasNext())
    {
      XmlAnyDefinition any = (XmlAnyDefinition)it.next();
      // Each raw entry is wrapped to read its name and type. A later entry with the same name
      // replaces the earlier class.
      AttributeDefinition ad = new AttributeDefinition(any);
      
      map.put(ad.getName(), JavaBeanDefinition.type2Class(ad.getType()));
    }
    
    return map;
  }

  /**
   * Copy namespace, name and type of the indexed attribute into propertyInfo
   *
   * @param index
   * @param metadata
   * @param propertyInfo
   */
  public void getPropertyInfo(int index, Hashtable metadata, AttributeInfo propertyInfo)
  {
    AttributeInfo attrInfo = null;

    // An out-of-range index leaves propertyInfo unchanged.
    if (index >= 0 && index < getAttributeInfoCount())
    {
      attrInfo = getAttributeInfo(index);

      propertyInfo.setNamespace(attrInfo.getNamespace());
      propertyInfo.setName(attrInfo.getName());
      propertyInfo.setType(attrInfo.getType());
    }
  }


  /**
   * Get the ith property element
   *
   * @param index
   * @return
   */
  public Object getProperty(int index)
  {
    return getAttribute(index);
  }


  /**
   * Get the property element count (aka attribute count)
   *
   * @return
   */
  public int getPropertyCount()
  {
    return getAttributeCount();
  }


  /**
   * Set the property element (aka attribute value)
   *
   * @param index
   * @param value
   */
  public void setProperty(int index, Object value)
  {
    setAttribute(index, value);
  }


  /**
   * Get the overriding url
   *
   * @return
   */
  public String getOverridingUrl()
  {
    // Always null, so this type never supplies its own URL.
    return null;
  }


  /**
   * Get the javabean definition of this type
   *
   * @return
   */
  public JavaBeanDefinition getDefinition()
  {
    return m_jbd;
  }

}
