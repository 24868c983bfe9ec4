package oracle.adfmf.metadata.bean;

import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A MethodAccessor of a bean definition: an operation (@id) returning @Type, or a bean of
 * @BeanClass, under @ReturnNodeName, with ParameterInfo children.
 */
public class MethodAccessorDefinition extends XmlAnyDefinition {
  public MethodAccessorDefinition(XmlAnyDefinition any) {
    super(any);
  }

  public String getId() {
    return getAttributeStringValue(ID_ATTRIBUTE);
  }

  public String getBeanClass() {
    return getAttributeStringValue("BeanClass");
  }

  public String getType() {
    return getAttributeStringValue("Type");
  }

  public String getReturnNodeName() {
    return getAttributeStringValue("ReturnNodeName");
  }

  /**
   * @return the raw ParameterInfo children, in parameter order.
   */
  public List getParameterInfoDefinitions() {
    return getChildDefinitions("ParameterInfo");
  }
}
