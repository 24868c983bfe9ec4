package oracle.adfmf.container.metadata.shell;

import java.util.List;

import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * Wraps a managed-bean element. The getters read the text of named child elements, not attributes.
 */
public class ManagedBeanXmlDefinition extends XmlAnyDefinition {  
  
  public ManagedBeanXmlDefinition(XmlAnyDefinition def) {
    super(def);
  }
  
  /**
   * Returns the contents of the "managed-bean-name" child node if found
   * 
   * @return the contents of the "managed-bean-name" child node if found
   */
  public String getBeanName() {
    return EmbeddedUtility.getChildNodeTextValue(this, "managed-bean-name");
  }
  
  /**
   * Returns the contents of the "managed-bean-class" child node if found
   * 
   * @return the contents of the "managed-bean-class" child node if found
   */
  public String getBeanClass() {
    return EmbeddedUtility.getChildNodeTextValue(this, "managed-bean-class");
  }
  
  /**
   * Returns the contents of the "managed-bean-scope" child node if found
   * 
   * @return the contents of the "managed-bean-scope" child node if found
   */
  public String getBeanScope() {
    return EmbeddedUtility.getChildNodeTextValue(this, "managed-bean-scope");
  }
  
  /**
   * Returns a List of the "managed-property" child node
   * 
   * @return a List of the "managed-property" child node
   */
  public List getProperties() {
    // The children are returned unwrapped, so callers wrap them in ManagedPropertyXmlDefinition to
    // read their fields.
    return getChildDefinitions("managed-property");
  }
}
