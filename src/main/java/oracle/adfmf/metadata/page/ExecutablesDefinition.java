package oracle.adfmf.metadata.page;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * The executables element of a page definition: iterators of every kind and invokeActions.
 */
public class ExecutablesDefinition extends XmlAnyDefinition {
  public ExecutablesDefinition(XmlAnyDefinition any) {
    super(any);
  }

  /**
   * @return the executable with the id whose element name ends in "iterator" (iterator,
   * accessorIterator, methodIterator, variableIterator), or null.
   */
  public XmlAnyDefinition getIteratorById(String id) {
    for (XmlAnyDefinition any : getKids()) {
      if (Utility.toLowerCase(any.getElementName()).endsWith("iterator") &&
          id != null && id.equals(any.getAttributeValue(ID_ATTRIBUTE))) {
        return any;
      }
    }
    return null;
  }

  public AccessorIteratorDefinition getAccessorIteratorDefinition(String id) {
    XmlAnyDefinition any = getChildDefinition("accessorIterator", ID_ATTRIBUTE, id);
    return (any == null) ? null : new AccessorIteratorDefinition(any);
  }

  public MethodIteratorDefinition getMethodIteratorDefinition(String id) {
    XmlAnyDefinition any = getChildDefinition("methodIterator", ID_ATTRIBUTE, id);
    return (any == null) ? null : new MethodIteratorDefinition(any);
  }
}
