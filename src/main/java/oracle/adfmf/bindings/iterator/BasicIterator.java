/*
 * Declares the contract of a binding's row iterator: its identity and owning container, the data
 * provider and its metadata, row-by-row and set-by-set navigation around a current index, key
 * lookups, and typed reads and writes of the current row's attributes. The variables iterator in
 * AmxVariableIteratorBinding implements it as a single row that navigation never leaves.
 */
package oracle.adfmf.bindings.iterator;

import oracle.adfmf.bindings.BindingContainer;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A row iterator over a data provider: the current row, navigation, ranges, keys and attribute
 * access on the current row.
 */
public interface BasicIterator {
  String getId();

  BindingContainer getBindingContainer();

  DataControl getDataControl();

  XmlAnyDefinition getMetadataDefinition();

  Object getDataProvider();

  Object getDataProvider(XmlAnyDefinition metadataDef);

  void refresh();

  Object first();

  boolean hasNext();

  Object next();

  Object[] nextSet();

  boolean hasPrevious();

  Object previous();

  Object[] previousSet();

  Object last();

  Object[] currentSet();

  Object[] getSetAt(Object key, boolean previous);

  int getCurrentIndex();

  void setCurrentIndex(int i);

  void setCurrentIndexWithKey(Object key);

  void setCurrentRowWithKey(String key);

  void setCurrentRowWithKeyValue(String value);

  int getTotalRowCount();

  int getRangeSize();

  void setRangeSize(int rangeSize);

  Object getCurrentRow();

  Object getCurrentRowKey();

  Object getProviderKey(Object provider, int fallbackIndex);

  int getIndexFromKey(Object key);

  Object[] getKeys();

  Class getAttributeType(String name);

  boolean isUpdateable(String name);

  Object getAttributeValue(String name);

  void setAttributeValue(String name, Object value);

  /**
   * Takes a row index as well as the name; the variables iterator ignores the index.
   */
  Object getAttributeValueAtIndex(int index, String attributeName);
}
