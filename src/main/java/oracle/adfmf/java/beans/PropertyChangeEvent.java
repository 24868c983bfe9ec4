/*
 * An immutable record of one bound-property change: the source, the property name, the old and new
 * values, and a millisecond timestamp.
 */
package oracle.adfmf.java.beans;

import java.util.EventObject;

/**
 * A bound property of a source changed from an old to a new value at a given time.
 */
public class PropertyChangeEvent
  extends EventObject
{
  public PropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue)
  {
    // Stamps the event with System.currentTimeMillis() when it is built, not when it is delivered.
    this(source, propertyName, oldValue, newValue, System.currentTimeMillis());
  }

  public PropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue,
                             long timestamp)
  {
    // The timestamp is kept as given, and the EventObject constructor throws
    // IllegalArgumentException for a null source.
    super(source);
    _propertyName = propertyName;
    _oldValue = oldValue;
    _newValue = newValue;
    _timestamp = timestamp;
  }

  public String getPropertyName()
  {
    return _propertyName;
  }

  public Object getOldValue()
  {
    return _oldValue;
  }

  public Object getNewValue()
  {
    return _newValue;
  }

  public long getTimestamp()
  {
    return _timestamp;
  }

  private final String _propertyName;
  private final Object _oldValue;
  private final Object _newValue;
  private final long _timestamp;
}
