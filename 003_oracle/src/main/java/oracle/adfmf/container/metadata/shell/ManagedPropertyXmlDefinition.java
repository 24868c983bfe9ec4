package oracle.adfmf.container.metadata.shell;

import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * Wraps one managed-property element. Each getter returns the text of a named child element, not
 * an attribute.
 */
public class ManagedPropertyXmlDefinition extends XmlAnyDefinition {  
  
  public ManagedPropertyXmlDefinition(XmlAnyDefinition def) {
    super(def);
  }
  
  /**
   * Returns the contents of the "property-name" child node if found
   * 
   * @return the contents of the "property-name" child node if found
   */
  public String getPropertyName() {
    return EmbeddedUtility.getChildNodeTextValue(this, "property-name");
  }
  
  /**
   * Returns the contents of the "property-class" child node if found
   * 
   * @return the contents of the "property-class" child node if found
   */
  public String getPropertyClass() {
    return EmbeddedUtility.getChildNodeTextValue(this, "property-class");
  }
  
  /**
   * Returns the contents of the "value" child node if found
   * 
   * @return the contents of the "value" child node if found
   */
  public String getValue() {
    return EmbeddedUtility.getChildNodeTextValue(this, "value");
  }
}
