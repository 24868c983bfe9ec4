package oracle.adfmf.bindings.dbf;

import oracle.adfmf.metadata.page.MethodIteratorDefinition;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * Iterator over the result of a method of a data control (pageDef methodIterator).
 */
public class AmxMethodIteratorBinding extends AmxIteratorBinding {
  public AmxMethodIteratorBinding(XmlAnyDefinition metadata, AmxBindingContainer parentContainer) {
    super(parentContainer);
    this.metadata = new MethodIteratorDefinition(metadata);
  }
}
