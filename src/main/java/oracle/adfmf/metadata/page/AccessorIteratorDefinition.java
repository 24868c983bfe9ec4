package oracle.adfmf.metadata.page;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * An accessorIterator: an iterator over an accessor (Binds) of its MasterBinding's rows.
 */
public class AccessorIteratorDefinition extends BeanBindingIteratorBaseDefinition {
  public AccessorIteratorDefinition(XmlAnyDefinition any) {
    super(any);
  }
}
