/*
 * Declares the bindings of one page definition, found by id or by name as control or operation
 * bindings, together with their errors, the current resource bundle and a release step.
 */
package oracle.adfmf.bindings;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The bindings of one page definition, looked up by id.
 */
public interface BindingContainer {
  Object get(Object id);

  boolean containsKey(Object id);

  String getName();

  void refresh();

  ControlBinding getControlBinding(String name);

  OperationBinding getOperationBinding(String name);

  Map getControlBindings();

  void containerInitialized(BindingContainer container);

  List getErrors();

  ResourceBundle getCurrentResourceBundle();

  void setCurrentResourceBundle(String id, Locale locale);

  void release();
}
