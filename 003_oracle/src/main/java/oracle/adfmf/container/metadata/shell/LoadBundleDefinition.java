package oracle.adfmf.container.metadata.shell;

import oracle.adfmf.metadata.Visitor;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class represents a loadBundle node with its basename and var attributes.
 */
public class LoadBundleDefinition extends XmlAnyDefinition {
  
  /**
   * Attribute names read by getBaseName and getVar.
   */
  protected static final String BASENAME_ATTR_NAME = "basename";
  protected static final String VAR_ATTR_NAME = "var";
  
  /**
   * Constructor for this class.
   * 
   * @param any XML definition corresponding to this child
   */
  public LoadBundleDefinition(XmlAnyDefinition any) {
    super(any);
  }

  /**
   * <p>
   * <code>LoadBundleDefinition</code> objects decouple metadata traversal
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
  
  public String getBaseName() {
    // The attribute value is cast to String, so a non-String value would throw ClassCastException.
    return (String) getAttributeValue(BASENAME_ATTR_NAME);
  }

  public String getVar() {
    return (String) getAttributeValue(VAR_ATTR_NAME);
  }
}
