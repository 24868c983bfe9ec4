package oracle.adfmf.java.beans;

import java.util.EventObject;

/**
 * A change to a data provider: its operation ("update", "create", "remove", "batch", ...), the
 * provider key, the row key (or the column attribute and property) and the new value. An
 * "update" without row key, column and value asks for a full refresh of the provider.
 */
public class ProviderChangeEvent
  extends EventObject
{
  public ProviderChangeEvent(String operation, String providerKey, Object currentRowKey, Object newValue)
  {
    this(operation, providerKey, currentRowKey, newValue, System.currentTimeMillis());
  }

  public ProviderChangeEvent(String operation, String providerKey, Object currentRowKey, Object newValue,
                             long timestamp)
  {
    super(providerKey == null ? "" : providerKey);
    _operation = operation;
    _providerKey = providerKey;
    _currentRowKey = currentRowKey;
    _newValue = newValue;
    _timestamp = timestamp;
  }

  public ProviderChangeEvent(String operation, String providerKey, String columnAttributeName,
                             String columnAttributeProperty, Object newValue, long timestamp)
  {
    this(operation, providerKey, null, newValue, timestamp);
    _columnAttribute = columnAttributeName + "." + columnAttributeProperty;
  }

  public String getOperation()
  {
    return _operation;
  }

  public String getProviderKey()
  {
    return _providerKey;
  }

  public Object getCurrentRowKey()
  {
    return _currentRowKey;
  }

  public Object getNewValue()
  {
    return _newValue;
  }

  public long getTimestamp()
  {
    return _timestamp;
  }

  /** "attributeName.property" of an event about an attribute rather than a row, else null. */
  public String getColumnAttribute()
  {
    return _columnAttribute;
  }

  public boolean isFullRefresh()
  {
    return "update".equals(_operation) && _currentRowKey == null && _newValue == null &&
           _columnAttribute == null;
  }

  private final String _operation;
  private final String _providerKey;
  private final Object _currentRowKey;
  private final Object _newValue;
  private final long _timestamp;
  private String _columnAttribute;
}
