package oracle.adfmf.metadata.page;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A methodIterator: an iterator over the result of a data control method (Binds).
 */
public class MethodIteratorDefinition extends BeanBindingIteratorBaseDefinition {
  public MethodIteratorDefinition(XmlAnyDefinition any) {
    super(any);
  }
}
