package oracle.maf.impl.amx;

import java.lang.ref.WeakReference;

import oracle.adfmf.bindings.dbf.AmxBindingContainer;
import oracle.adfmf.bindings.dbf.AmxBindingContext;
import oracle.adfmf.framework.EmbeddedFeatureContext;

/**
 * Represents an object created using a binding context and 
 * is required to be kept if the elements were referenced, while maintaining
 * weak reference to them.
 * When the container changes, the reference to these objects is not kept.
 */

public class SafeDbfReference<T> {
  public SafeDbfReference(T dataBindingFrameworkObject) {
    _dataBindingFrameworkObjectReference = 
      new WeakReference<T>(dataBindingFrameworkObject);
    // Records the container current at construction. If none was current, get always returns null.
    _bindingContainerReference = 
      new WeakReference<AmxBindingContainer>(_getBindingContainer());
  }
  
  /**
   * Attempts to get the referenced object.
   * @return the referenced object if the container that was used in the 
   * constructor is still the current container, or null if another container 
   * is current or if no container is current.
   */
  public T get() {
    AmxBindingContainer currentBindingContainer = _getBindingContainer();
    AmxBindingContainer expectedBindingContainer =
      _bindingContainerReference.get();
    
    // The containers are compared by identity. A container switch, or its collection, makes get
    // return null even if the object is still alive.
    if ((currentBindingContainer != null) && 
        (currentBindingContainer == expectedBindingContainer)) {
      // This can still be null once the object itself has been collected.
      return _dataBindingFrameworkObjectReference.get();
    }
    return null;
  } // get

  /**
   * Clear the references.
   */
  public void clear() {
    _bindingContainerReference.clear();
    _dataBindingFrameworkObjectReference.clear();
  } // clear
  
  private AmxBindingContainer _getBindingContainer() {
    AmxBindingContext amxBindingContext =
      EmbeddedFeatureContext.getInstance().getBindingContext();
    return (amxBindingContext == null) ? 
           null :amxBindingContext.getCurrentBindingContainer();
  }
  
  private final WeakReference<AmxBindingContainer> _bindingContainerReference;
  private final WeakReference<T> _dataBindingFrameworkObjectReference;
} // SafeDbfReference
