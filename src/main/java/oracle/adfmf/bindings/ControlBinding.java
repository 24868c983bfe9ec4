package oracle.adfmf.bindings;

import java.util.Map;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A binding declared in a page definition.
 */
public interface ControlBinding {
  void release();

  String getName();

  void containerInitialized(BindingContainer container);

  Map getBindings();

  XmlAnyDefinition getMetadataDefinition();
}
