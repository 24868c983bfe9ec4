package oracle.adfmf.container.metadata.shell;

import oracle.adfmf.metadata.Visitor;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * Exposes the dataControlId and securityEnabled attributes of the wrapped element as raw strings.
 */
public class SharedInstanceDCDefinition extends XmlAnyDefinition {
  private static final String _DC_ID_ATTR_NAME = "dataControlId";
  private static final String _SECURITY_ENABLED_ATTR_NAME = "securityEnabled";
  
  public SharedInstanceDCDefinition(XmlAnyDefinition any) {
    super(any);    
  }

  /**
   * <p>
   * <code>SharedInstanceDCDefinition</code> objects decouple metadata traversal
   * from processing. This implementation simply delegates to the
   * {@link ShellVisitor} visit method.
   * </p>
   *
   * @param visitor Implementation to be invoked on this type of visitable
   *   object.
   */

  public void accept(Visitor visitor) {
    ((ShellVisitor)visitor).visit(this);
  }
  
  public String getDataControlId() {
    return getAttributeStringValue(_DC_ID_ATTR_NAME);
  }

  /**
   * securityEnabled is returned as the attribute text, not parsed to a boolean, so callers must
   * interpret it.
   */
  public String getSecurityEnabled() {
    return getAttributeStringValue(_SECURITY_ENABLED_ATTR_NAME);
  }
}
