package oracle.adfmf.java.beans;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import oracle.adfmf.util.MonitorUtil;

/**
 * Utility class for handling ProviderChangeEvents.
 * Use {@link java.beans.PropertyChangeSupport} as a reference. 
 * Unlike PropertyChangeEvent, ProviderChangeEvent supports adding/removing individual attributes for
 *  a object identified by row key. 
 */
public class ProviderChangeSupport
{
  /**
   * Constructs a ProviderChangeSupport.
   * @param source
   */
  public ProviderChangeSupport(Object source)
  {
    // A null source is rejected here, so every instance holds a non-null _source.
    if (source == null)
    {
      throw new NullPointerException();
    }
    this._source = source;
  }

  /**
   * Returns all registered ProviderChangeListeners as array
   * @return listener array.
   */
  public ProviderChangeListener[] accessDataChangeListeners()
  {
    // The result is a snapshot array. It is empty when no listener is registered and is never
    // null. Changing the array does not change the registered listeners.
    return this._listeners.toArray(new oracle.adfmf.java.beans.ProviderChangeListener[0]);
  }

  /**
   * Adds a ProviderChangeListener.
   * @param listener
   */
  public void addProviderChangeListener(ProviderChangeListener listener)
  {
    // Duplicates are not filtered. A listener added twice is called twice per event and needs two
    // removals to be dropped.
    this._listeners.add(listener);
  }

  /**
   * Fires a ProviderChangeEvent to all registered ProviderChangeListeners. 
   * @param evt a ProviderChangeEvent.
   */
  public void fireProviderChange(ProviderChangeEvent evt)
  {
    // The copy-on-write list gives this iterator a snapshot, so listeners added or removed by a
    // callback take effect only from the next event. An exception thrown by a listener propagates
    // out of this loop, and the listeners after it are not called.
    for (Iterator<ProviderChangeListener> it = this._listeners.iterator(); it.hasNext();)
    {
      ProviderChangeListener target =
        it.next();
      target.providerChange(evt);
    }
  }

  /**
   * Notifies listeners of value change of attribute of a byte type object identified by row key
   * @param providerName providerName
   * @param currentRowKey current row key
   * @param newValue new value
   */
  public void fireProviderChange(String providerName, byte currentRowKey, Object newValue)
  {
    // The primitive-key overloads use the four-argument event constructor with no explicit
    // timestamp. The Object overloads pass System.currentTimeMillis() instead.
    fireProviderChange(new ProviderChangeEvent("update", providerName,
                                               currentRowKey, newValue));
  }
  
  /**
   * Notifies listeners of value change of attribute of a char type object identified by row key
   * @param providerName providerName
   * @param currentRowKey current row key
   * @param newValue new value
   */
  public void fireProviderChange(String providerName, char currentRowKey, Object newValue)
  {
    fireProviderChange(new ProviderChangeEvent("update", providerName,
                                               currentRowKey, newValue));
  }
  
  /**
   * Notifies listeners of value change of attribute of a int type object identified by row key
   * @param providerName providerName
   * @param currentRowKey current row key
   * @param newValue new value
   */
  public void fireProviderChange(String providerName, int currentRowKey, Object newValue)
  {
    // Overloads are chosen by static type. A key declared int lands here, but the same value held
    // in an Integer variable goes to the Object overload below.
    fireProviderChange(new ProviderChangeEvent("update", providerName,
                                               currentRowKey, newValue));
  }
  
  /**
   * Notifies listeners of value change of attribute of a long type object identified by row key
   * @param providerName providerName
   * @param currentRowKey current row key
   * @param newValue new value
   */
  public void fireProviderChange(String providerName, long currentRowKey, Object newValue)
  {
    fireProviderChange(new ProviderChangeEvent("update", providerName,
                                               currentRowKey, newValue));
  }
      
  /**
   * Notifies listeners of providerChange event.
   * @param providerName providerName
   * @param currentRowKey current row key
   * @param newValue    new value
   */
  public void fireProviderChange(String providerName, Object currentRowKey, Object newValue)
  {
    // This is also the overload used for a String row key. Three String arguments never reach the
    // operation-taking variants, which need four or more arguments.
    fireProviderChange(new ProviderChangeEvent("update",
                                               providerName, currentRowKey, newValue,
                                               System.currentTimeMillis() ));
  }
  
  /**
   * Notifies listeners of value change of attribute of a short type object identified by row key
   * @param providerName providerName
   * @param currentRowKey current row key
   * @param newValue new value
   */
  public void fireProviderChange(String providerName, short currentRowKey, Object newValue)
  {
    fireProviderChange(new ProviderChangeEvent("update", providerName,
                                               currentRowKey, newValue));
  }
  
  
  /**
   * Notifies listeners of value change of attribute of an object identified by row key
   * @param operation notification operation, e.g. "update", "create" or "remove"
   * @param providerName providerName
   * @param currentRowKey current row key
   * @param newValue new value of the attribute of specified value
   */
  public void fireProviderChange(String operation, String providerName, Object currentRowKey, Object newValue)
  {
    // The operation string is passed through unchecked. Listeners see exactly what the caller
    // supplied.
    this.fireProviderChange(new ProviderChangeEvent(operation, providerName,
                                               currentRowKey, newValue,
                                               System.currentTimeMillis() ));
  }
  
  /**
   * Notifies listeners of value change of attribute of an object identified by row key
   * @param operation notification operation, e.g. "update", "create" or "remove"
   * @param providerName providerName
   * @param currentRowKey current row key
   * @param newValue new value of the attribute of specified value
   * @param timestamp timestamp of the fired event
   */
  public void fireProviderChange(String operation, String providerName, Object currentRowKey, Object newValue, long timestamp )
  {
    this.fireProviderChange(new ProviderChangeEvent(operation, providerName,
                                               currentRowKey, newValue,
                                               timestamp ));
  }
  
  /**
   * Notifies listeners of value change of attribute of a java object
   * @param operation notification operation (see ProviderChangeEvent)
   * @param providerName providerName
   * @param columnAttributeName column attribute name in the java object
   * @param columnAttributeProperty column attribute property in the java object. If the column attribute is a
   *         array, this value should be an integer string as the index of the array
   * @param newValue new value of the attribute of specified value
   */
  public void fireProviderChange(String operation, String providerName, String columnAttributeName,
                                 String columnAttributeProperty, Object newValue)
  {
    // This variant addresses an attribute by name and property instead of a row key. For an array
    // attribute the property is an index string such as "2".
    this.fireProviderChange(new ProviderChangeEvent(operation, providerName,
                                               columnAttributeName, columnAttributeProperty, newValue,
                                               System.currentTimeMillis() ));
  }
  
  /**
   * Notifies listeners of value change of attribute of a java object
   * @param operation notification operation (see ProviderChangeEvent)
   * @param providerName providerName
   * @param columnAttributeName column attribute name in the java object
   * @param columnAttributeProperty column attribute property in the java object. If the column attribute is a
   *         array, this value should be an integer string as the index of the array
   * @param newValue new value of the attribute of specified value
   * @param timestamp timestamp of the fired event
   */
  public void fireProviderChange(String operation, String providerName, String columnAttributeName,
                                 String columnAttributeProperty, Object newValue, long timestamp )
  {
    this.fireProviderChange(new ProviderChangeEvent(operation, providerName,
                                               columnAttributeName, columnAttributeProperty, newValue,
                                               timestamp ));
  }
  
  /**
   * Notifies listeners of createProviderData event of a byte type attribute
   * @param providerName provider name
   * @param newRowKey row key
   * @param value new value of the key attribute
   */
  public void fireProviderCreate(String providerName, byte newRowKey, Object value)
  {
    this.fireProviderChange(new ProviderChangeEvent("create", providerName, newRowKey, value));
  }
  
  /**
   * Notifies listeners of createProviderData event of a char type attribute
   * @param providerName provider name
   * @param newRowKey row key
   * @param value new value of the key attribute
   */
  public void fireProviderCreate(String providerName, char newRowKey, Object value)
  {
    this.fireProviderChange(new ProviderChangeEvent("create", providerName, newRowKey, value));
  }
  
  /**
   * Notifies listeners of createProviderData event of a int type attribute
   * @param providerName provider name
   * @param newRowKey row key
   * @param value new value of the key attribute
   */
  public void fireProviderCreate(String providerName, int newRowKey, Object value)
  {
    this.fireProviderChange(new ProviderChangeEvent("create", providerName, newRowKey, value));
  }
  
  /**
   * Notifies listeners of createProviderData event of a long type attribute
   * @param providerName provider name
   * @param newRowKey row key
   * @param value new value of the key attribute
   */
  public void fireProviderCreate(String providerName, long newRowKey, Object value)
  {
    this.fireProviderChange(new ProviderChangeEvent("create", providerName, newRowKey, value));
  }
  
  /**
   * Notifies listeners of createProviderData event of a short type attribute
   * @param providerName provider name
   * @param newRowKey row key
   * @param value new value of the key attribute
   */
  public void fireProviderCreate(String providerName, short newRowKey, Object value)
  {
    this.fireProviderChange(new ProviderChangeEvent("create", providerName, newRowKey, value));
  }
  
  /**
   * Notifies listeners of createProviderData event.
   * @param providerName provider name
   * @param newRowKey row key
   * @param value new value of the key attribute
   */
  public void fireProviderCreate(String providerName, Object newRowKey, Object value)
  {
    // This delegates to the timestamped operation overload, so unlike the primitive create
    // overloads the event carries an explicit timestamp.
    this.fireProviderChange( "create", providerName, 
                            newRowKey, value, System.currentTimeMillis() );
  }
  
  /**
   * Notifies listeners of providerDelete event for a byte type oldRowKey.
   * @param providerName provider name
   * @param oldRowKey the row key need to be deleted
   */
  public void fireProviderDelete(String providerName, byte oldRowKey )
  {
    // Delete events always carry a null new value. Only the "remove" operation and the key tell
    // listeners what went away.
    this.fireProviderChange(new ProviderChangeEvent("remove", providerName, oldRowKey, null) );
  }

  /**
   * Notifies listeners of providerDelete event for a char type oldRowKey.
   * @param providerName provider name
   * @param oldRowKey the row key need to be deleted
   */
  public void fireProviderDelete(String providerName, char oldRowKey )
  {
    this.fireProviderChange(new ProviderChangeEvent("remove", providerName, oldRowKey, null) );
  }

  /**
   * Notifies listeners of providerDelete event for a int type oldRowKey.
   * @param providerName provider name
   * @param oldRowKey the row key need to be deleted
   */
  public void fireProviderDelete(String providerName, int oldRowKey )
  {
    this.fireProviderChange(new ProviderChangeEvent("remove", providerName, oldRowKey, null) );
  }

  /**
   * Notifies listeners of providerDelete event for a long type oldRowKey.
   * @param providerName provider name
   * @param oldRowKey the row key need to be deleted
   */
  public void fireProviderDelete(String providerName, long oldRowKey )
  {
    this.fireProviderChange(new ProviderChangeEvent("remove", providerName, oldRowKey, null) );
  }

  /**
   * Notifies listeners of providerDelete event.
   * @param providerName provider name
   * @param oldRowKey the row key need to be deleted
   */
  public void fireProviderDelete(String providerName, Object oldRowKey )
  {
    this.fireProviderChange(new ProviderChangeEvent("remove", providerName, 
                            oldRowKey, null) );
  }

  /**
   * Notifies listeners of providerDelete event for a short type oldRowKey.
   * @param providerName provider name
   * @param oldRowKey the row key need to be deleted
   */
  public void fireProviderDelete(String providerName, short oldRowKey )
  {
    this.fireProviderChange(new ProviderChangeEvent("remove", providerName, oldRowKey, null) );
  }
  
  /**
   * Notifies listeners of providerRefresh event.
   * @param providerName the provider name
   */
  public void fireProviderRefresh(String providerName)
  {
     // The refresh event is an "update" with both the row key and the value null. The dispatch
     // runs inside MonitorUtil.monitorFunction under the "Bindings.Providers.Refresh" name at
     // FINER.
     MonitorUtil.monitorFunction("Provider refresh", 
                                 Level.FINER, 
                                 "Bindings.Providers.Refresh",
                                 () -> {fireProviderChange(new ProviderChangeEvent("update", providerName, null,
                                                          null, System.currentTimeMillis()));} );
  }

  /**
   * Returns all registered ProviderChangeListeners as array
   * @return listener array.
   */
  public ProviderChangeListener[] getProviderChangeListeners()
  {
    return this.accessDataChangeListeners();
  }

  public boolean hasListeners()
  {
    // This returns false when the list is empty, in which case firing an event calls no listener.
    return this._listeners != null && this._listeners.size() != 0;
  }

  /**
   * Removes a ProviderChangeListener.
   * @param listener
   */
  public void removeProviderChangeListener(ProviderChangeListener listener)
  {
    // Only one occurrence is removed. Removing a listener that was never added does nothing.
    this._listeners.remove(listener);
  }

  /**
   * Copy-on-write trades a full copy on every add or remove for lock-free iteration while events
   * fire.
   */
  private List<ProviderChangeListener> _listeners = new CopyOnWriteArrayList<ProviderChangeListener>();
  protected Object _source;
}
