package oracle.adfmf.java.beans;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the PropertyChangeListeners of a source and fires events to them. As with the JDK class,
 * nothing is fired when the old and new values are equal and not null.
 */
public class PropertyChangeSupport
{
  public PropertyChangeSupport(Object source)
  {
    if (source == null)
    {
      throw new NullPointerException();
    }
    _source = source;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    if (listener != null)
      _listeners.add(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    _listeners.remove(listener);
  }

  public boolean hasListeners()
  {
    return !_listeners.isEmpty();
  }

  public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    if (oldValue == null || newValue == null || !oldValue.equals(newValue))
      firePropertyChange(new PropertyChangeEvent(_source, propertyName, oldValue, newValue));
  }

  public void firePropertyChange(String propertyName, int oldValue, int newValue)
  {
    firePropertyChange(propertyName, Integer.valueOf(oldValue), Integer.valueOf(newValue));
  }

  public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue)
  {
    firePropertyChange(propertyName, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
  }

  public void firePropertyChange(String propertyName, double oldValue, double newValue)
  {
    firePropertyChange(propertyName, Double.valueOf(oldValue), Double.valueOf(newValue));
  }

  public void firePropertyChange(PropertyChangeEvent evt)
  {
    // The copy-on-write list lets listeners add or remove listeners while an event is fired.
    for (PropertyChangeListener l : _listeners)
    {
      l.propertyChange(evt);
    }
  }

  private final List<PropertyChangeListener> _listeners = new CopyOnWriteArrayList<PropertyChangeListener>();
  private final Object _source;
}
