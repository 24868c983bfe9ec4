package oracle.adfmf.metadata.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A bean definition file, &lt;package path&gt;/&lt;Class&gt;.xml with root JavaBean (@id, @Package,
 * @BeanClass). Its children are Attribute (@Name), AccessorAttribute (@id) and MethodAccessor
 * (@id) elements.
 */
public class JavaBeanDefinition extends XmlAnyDefinition {
  public JavaBeanDefinition(XmlAnyDefinition any) {
    super(any);
  }

  /**
   * Maps a type name of the definition to its class: primitive names to primitive classes, other
   * names through the class loader, and unknown or absent names to Object.
   */
  public static Class type2Class(String type) {
    if (Utility.isEmpty(type)) {
      return Object.class;
    }
    Class primitive = _PRIMITIVES.get(type);
    if (primitive != null) {
      return primitive;
    }
    try {
      return Utility.loadClass(type);
    } catch (Throwable t) {
      return Object.class;
    }
  }

  public String getBeanClass() {
    return getAttributeStringValue("BeanClass");
  }

  public String getPackage() {
    return getAttributeStringValue("Package");
  }

  public String getId() {
    return getAttributeStringValue(ID_ATTRIBUTE);
  }

  public AttributeDefinition getAttributeDefinition(String name) {
    XmlAnyDefinition any = getChildDefinition(_ATTRIBUTE, "Name", name);
    return (any == null) ? null : new AttributeDefinition(any);
  }

  public AccessorAttributeDefinition getAccessorAttributeDefinition(String id) {
    XmlAnyDefinition any = getChildDefinition(_ACCESSOR_ATTRIBUTE, ID_ATTRIBUTE, id);
    return (any == null) ? null : new AccessorAttributeDefinition(any);
  }

  /**
   * Finds an accessor by the name of the bean property it comes from (@SourceName).
   */
  public AccessorAttributeDefinition getAccessorAttributeDefinitionBySourceName(String name) {
    XmlAnyDefinition any = getChildDefinition(_ACCESSOR_ATTRIBUTE, "SourceName", name);
    return (any == null) ? null : new AccessorAttributeDefinition(any);
  }

  public MethodAccessorDefinition getMethodAccessorDefinition(String id) {
    XmlAnyDefinition any = getChildDefinition("MethodAccessor", ID_ATTRIBUTE, id);
    return (any == null) ? null : new MethodAccessorDefinition(any);
  }

  /**
   * @return the raw Attribute children.
   */
  public List getAttributeDefinitions() {
    return getChildDefinitions(_ATTRIBUTE);
  }

  /**
   * @return the raw AccessorAttribute children.
   */
  public List getAccessorAttributeDefinitions() {
    return getChildDefinitions(_ACCESSOR_ATTRIBUTE);
  }

  private static final String _ATTRIBUTE = "Attribute";
  private static final String _ACCESSOR_ATTRIBUTE = "AccessorAttribute";

  private static final Map<String, Class> _PRIMITIVES = new HashMap<String, Class>();
  static {
    _PRIMITIVES.put("boolean", boolean.class);
    _PRIMITIVES.put("byte", byte.class);
    _PRIMITIVES.put("char", char.class);
    _PRIMITIVES.put("short", short.class);
    _PRIMITIVES.put("int", int.class);
    _PRIMITIVES.put("long", long.class);
    _PRIMITIVES.put("float", float.class);
    _PRIMITIVES.put("double", double.class);
  }
}
