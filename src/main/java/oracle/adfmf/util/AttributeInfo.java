package oracle.adfmf.util;

/**
 * Describes one attribute of a generic type or XML element: namespace, name, type (a Class, or the
 * XML type name), default value and whether it was modified. Two infos with the same namespace and
 * name are equal.
 */
public class AttributeInfo
{
  public AttributeInfo()
  {
  }

  public String getNamespace()
  {
    return _namespace;
  }

  public void setNamespace(String namespace)
  {
    _namespace = namespace;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public Object getType()
  {
    return _type;
  }

  public void setType(Object type)
  {
    _type = type;
  }

  public Object getDefaultValue()
  {
    return _defaultValue;
  }

  public void setDefaultValue(Object defaultValue)
  {
    _defaultValue = defaultValue;
  }

  public boolean isModified()
  {
    return _modified;
  }

  public void setModified(boolean modified)
  {
    _modified = modified;
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof AttributeInfo))
      return false;
    AttributeInfo ai = (AttributeInfo) o;
    return _same(_namespace, ai._namespace) && _same(_name, ai._name);
  }

  @Override
  public int hashCode()
  {
    return (_namespace == null ? 0 : _namespace.hashCode()) * 31 + (_name == null ? 0 : _name.hashCode());
  }

  private static boolean _same(String a, String b)
  {
    return a == null ? b == null : a.equals(b);
  }

  private String _namespace;
  private String _name;
  private Object _type;
  private Object _defaultValue;
  private boolean _modified;
}
