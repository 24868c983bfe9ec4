/*
 * Declares a named data source used by page bindings. It supplies data providers and iterator
 * bindings built from metadata and runs operation bindings. For each iterator id it keeps the
 * current row, the selected row keys and the selection listeners.
 */
package oracle.adfmf.bindings;

import java.util.Map;

import oracle.adfmf.bindings.event.SelectedRowKeysSelectionListener;
import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A data control: the named source of the data providers, iterators and operations that page
 * bindings and application code use.
 */
public interface DataControl {
  String getName();

  XmlAnyDefinition getMetadataDefinition();

  Object getDataProvider();

  Object getDataProvider(XmlAnyDefinition metadataDef, BindingContainer bc);

  Object createDataProvider(XmlAnyDefinition metadataDef);

  void setDataProvider(Object provider);

  BasicIterator getIteratorBinding(Object provider, XmlAnyDefinition metadataDef, BindingContainer bc);

  boolean invokeOperation(Map bindingContext, OperationBinding action);

  int getCurrentRowForIterator(String iteratorId);

  /**
   * The current row is tracked as an index per iterator id, while the selection is tracked as an
   * array of keys.
   */
  void setCurrentRowForIterator(String iteratorId, int rowIndex);

  Object[] getSelectedRowKeyForIterator(String iteratorId);

  void setSelectedRowKeyForIterator(String iteratorId, Object[] keys);

  void addSelectionListener(String iteratorId, SelectedRowKeysSelectionListener listener);

  void removeSelectionListener(String iteratorId, SelectedRowKeysSelectionListener listener);

  void release();
}
