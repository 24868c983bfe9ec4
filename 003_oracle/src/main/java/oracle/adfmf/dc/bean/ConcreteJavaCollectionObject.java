package oracle.adfmf.dc.bean;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Java data control implementation base class for collections
 */
public class ConcreteJavaCollectionObject
    extends ConcreteJavaBeanObjectBase {

    /**
     * Row index of the most recent getAttribute(int) call, recorded by subclasses. setAttribute
     * and getAttributeType act on this row, not on a row passed in.
     */
    protected int lastIndexAccessed = 0;

    /**
     * Cache of element wrappers, indexed by row. Slots may be null, and the list grows on demand
     * by padding with nulls.
     */
    private List<Object> wrappedValues = new ArrayList<Object>();

    protected ConcreteJavaCollectionObject(Class beanClass, Object beanInstance) {
        super(beanClass,
              beanInstance);
    }

    /**
     * Convert a provider change into a property change
     * @param pce provider change event
     * @return PropertyChangeEvent
     */
    public PropertyChangeEvent convertProviderChangeToPropertyChange(ProviderChangeEvent pce) {
        // The incoming event's contents are ignored. The whole collection is reported as changed,
        // with a null old value and this object as the new value.
        return new PropertyChangeEvent(this, this.getProviderKey(), null, this);
    }


    /**
     * Convert a PropertyChangeEvent to a ProviderChangeEvent
     * @param pce property change event
     * @return ProviderChangeEvent, or null if the source is not an element of this collection
     */
    public ProviderChangeEvent convertPropertyChangeToProviderChange(PropertyChangeEvent pce) {
        int index = -1;
        Object element = null;

        // Resolve the collection index pertaining to the wrapped object
        Object pceSource = pce.getSource();

        // Bean elements are matched through their wrapped bean instance. Scalar sources fall back
        // to the event's new value.
        if (pceSource instanceof ConcreteJavaBeanObjectBase) {
            element = ((ConcreteJavaBeanObjectBase)pceSource).beanInstance;
        } else {
            // Collection is probably of scalar types, which is not wrapped
            element = pce.getNewValue();
        }
        
        // Matching compares by identity (==), not equals(), so an equal but distinct object gives
        // -1.
        index = _findWrappedValueIndex(element);

        if (index != -1) {
            return new ProviderChangeEvent("propagated update",
                                   this.getProviderKey(),
                                   new Integer(index),
                                   pce.getSource());
        }

        if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
            Trace.logWarning(Utility.FrameworkLogger,
                             ConcreteJavaCollectionObject.class,
                             "convertPropertyChangeToProviderChange",
                             "oracle.adfmf.resource.CDCInfoBundle",
                             "ADF-MF-40061");
        }
        // Callers must handle null when the source is not in the wrapper cache.
        return null;
    }

    /**
     * Fire a property change event
     * @param pce property change event
     */
    public void firePropertyChange(PropertyChangeEvent pce) {
        // The source is matched by identity against the cached wrappers' bean instances.
        int index = _findWrappedValueIndex(pce.getSource());
        if (index == -1) {
            return;
        }
        ProviderChangeEvent remapPce = new ProviderChangeEvent("propagated update", this.getName(), new Integer(index), _getWrappedObject(index));
        getDataChangeSupport().fireProviderChange(remapPce);
    }

    /**
     * Fire a provider change event
     * @param pce provider change event
     */
    public void fireProviderChange(ProviderChangeEvent pce) {
        getDataChangeSupport().fireProviderChange(pce);
    }

    /**
     * Perform local property change notification
     * @param pce property change event
     */
    public void propertyChange(PropertyChangeEvent pce) {
        getDataChangeSupport().firePropertyChange(pce);
    }

    /**
     * Perform local provider change notification
     * @param pce provider change event
     */
    public void providerChange(ProviderChangeEvent pce) {
        getDataChangeSupport().fireProviderChange(pce);
    }

    /**
     * Adds through the parent bean's addT method. Success is detected only by the accessor's count
     * growing, and null is returned if it did not grow.
     */
    public Object insertChild(String accessorName, int index, Object child) {
        synchronized(this) {
            ConcreteJavaBeanObject cjbo = (ConcreteJavaBeanObject)child;
            ConcreteJavaBeanObjectBase parent = (ConcreteJavaBeanObjectBase)getParent();
            int preInsertCount = parent.getAttributeCount(accessorName);
            invokeAddTMethod(parent, accessorName, index, cjbo);
            if (parent.getAttributeCount(accessorName) <= preInsertCount) {
                // need to perform add ourselves
                // Note that the case of adding a scalar to a collection of scalars
                // is handled in the ConcreteJavaListObject subclass
                return null;
            }
    
            // The parent is resolved again from the accessor after the add, and the new child is
            // attached to it.
            ConcreteJavaBeanObject baseElement = (ConcreteJavaBeanObject)getParent().getAttribute(accessorName);
            parent = (ConcreteJavaBeanObjectBase)baseElement.getParent();
            cjbo.setParent(parent);            
            // The return value is discarded; the call is made only for its side effects.
            parent.getAttribute(index);         
            return cjbo;
        }
    }

    /**
     * The method name comes from the simple name of the declared child type, e.g. a.b.Employee
     * gives addEmployee. addEmployee(int, Employee) is tried first, then addEmployee(Employee),
     * which drops the index. Nothing happens when no child type can be derived.
     */
    protected void invokeAddTMethod(ConcreteJavaBeanObjectBase parent, String accessorName, int index, ConcreteJavaBeanObject child) {
        Class declaredChildType = deriveAccessorChildType(parent, accessorName);

        if (declaredChildType != null) {
            String typeName = declaredChildType.getName();
            String addMethodName = "add" + typeName.substring(typeName.lastIndexOf(".")+1);
            Class[] paramTypes = new Class[] {int.class, child.beanClass};
            Object[] params = new Object[] {new Integer(index), child.beanInstance};
            Method m = Utility.getMethod(parent.beanInstance, 
                                         addMethodName,
                                         paramTypes);

            // Fall back to the addT(T) form when no indexed addT(int, T) exists
            paramTypes = (m != null) ? paramTypes : new Class[] {child.beanClass};
            params = (m != null) ? params : new Object[] {child.beanInstance};

            Utility.invokeIfPossible(parent.beanInstance,
                                     addMethodName, 
                                     paramTypes, 
                                     params);
        }
    }

    /**
     * There is only a single-argument removeT form, e.g. removeEmployee(Employee), with no index
     * variant.
     */
    protected void invokeRemoveTMethod(ConcreteJavaBeanObjectBase parent, String accessorName, ConcreteJavaBeanObject child) {
        Class declaredChildType = deriveAccessorChildType(parent, accessorName);

        if (declaredChildType != null) {
            String typeName = declaredChildType.getName();
            String removeMethodName = "remove" + typeName.substring(typeName.lastIndexOf(".")+1);

            Utility.invokeIfPossible(parent.beanInstance,
                                     removeMethodName, 
                                     new Class[] {child.beanClass}, 
                                     new Object[] {child.beanInstance});
        }
    }

    /**
     * The child is fetched before the removal so it can be returned. Null is returned when the
     * accessor's count did not shrink.
     */
    public Object removeChild(String accessorName, int index) {
        synchronized(this) {
            ConcreteJavaBeanObject child = (ConcreteJavaBeanObject)getAttribute(index);
            ConcreteJavaBeanObjectBase parent = (ConcreteJavaBeanObjectBase)getParent();
            int preRemoveCount = parent.getAttributeCount(accessorName);
            invokeRemoveTMethod(parent, accessorName, child);
            if (parent.getAttributeCount(accessorName) >= preRemoveCount) {
                // need to perform remove ourselves
                // Note that nested scalars are handled in subclasses
                // this code will be reached in cases where the association accessors
                // aren't provided for remove T()
                return null;
            }  
            return child;
        }
    }

    /**
     * This object is a collection
     * @return boolean - True
     */
    protected boolean isCollection() {
        return true;
    }

    /**
     * A null value takes the bean class's component type, which Class.getComponentType gives as
     * null for non-array classes. Standard types are boxed in a JavaCollectionElement so they can
     * be edited through setElement. Any other value is wrapped as is.
     */
    private ConcreteJavaBeanObjectBase newWrappedValue(Object value) {
        Class type = Object.class;
        Object inst = null;

        if (value == null) {
            if (beanClass != null) type = beanClass.getComponentType();
        } else if (Utility.isStandardType(value.getClass())) {
            type = JavaCollectionElement.class;
            JavaCollectionElement elementWrapper = new JavaCollectionElement(value, this);
            inst = elementWrapper;
        } else {
            type = value.getClass();
            inst = value;
        }

        ConcreteJavaBeanObjectBase wrappedValue = ConcreteJavaBeanObjectBase.newInstance(this, type, inst);
        return wrappedValue;
    }

    /**
     * The cached wrapper is reused while its value, unwrapped from JavaCollectionElement, still
     * equals the new value, or both are null. Otherwise a fresh wrapper is built.
     */
    private ConcreteJavaBeanObjectBase updateWrappedValue(
        ConcreteJavaBeanObjectBase wrappedValue, Object value) {

        // Check to see if the wrapped object reflects the value passed in.
        Object unwrappedValue = wrappedValue.beanInstance;

        if (wrappedValue.beanClass == JavaCollectionElement.class) {
            unwrappedValue = ((JavaCollectionElement)wrappedValue.beanInstance).getElement();
        }

        if (unwrappedValue != null) {
            return (unwrappedValue.equals(value)) ? wrappedValue : newWrappedValue(value);
        } else {
            return (value == null) ? wrappedValue : newWrappedValue(value);
        }        
    }

    /**
     * Wrap a value in a ConcreteJavaBeanObject
     * @param value
     * @param index
     * @return ConcreteJavaBeanObjectBase
     */
    protected synchronized ConcreteJavaBeanObjectBase  wrapValue(
        Object value, int index) {
        // This read pads the cache, so index is a valid slot for the set calls below.
        ConcreteJavaBeanObjectBase wrappedValue =
            (ConcreteJavaBeanObjectBase)_getWrappedObject(index);

        if (wrappedValue == null) {
            wrappedValue = newWrappedValue(value);
            _addWrappedObject(index, wrappedValue);
        } else {
            wrappedValue = updateWrappedValue(wrappedValue, value);
            _updateWrappedObject(index, wrappedValue);
        }

        return wrappedValue;
    }

    /**
     * Clean up our object graph
     */
    public synchronized void dispose() {
        // Notify all our wrapped children if possible.
        for (Object elem : wrappedValues) {
            if (elem instanceof ConcreteJavaBeanObjectBase) {
                ConcreteJavaBeanObjectBase nextObj = (ConcreteJavaBeanObjectBase)elem;
                nextObj.dispose();
            }
        }
        // The cache is cleared only after every cached wrapper has been disposed.
        wrappedValues.clear();
    }
    
    /**
     * Reading past the end pads with nulls, so the cache grows to the highest index read. A
     * negative index throws from List.get.
     */
    private synchronized Object _getWrappedObject(int index) {
        while (index >= wrappedValues.size()) {
            wrappedValues.add(null);
        } 
        return wrappedValues.get(index);
    }

    private synchronized void _addWrappedObject(int index, Object wo) {
        while (index >= wrappedValues.size()) {
            wrappedValues.add(null);
        } 
        wrappedValues.set(index, wo);
    }

    private synchronized void _updateWrappedObject(int index, Object wo) {
        // No padding happens here, so index must already be below the size, as it is after
        // _getWrappedObject.
        wrappedValues.set(index, wo);
    }

    /**
     * Scalar wrappers hold a JavaCollectionElement as their bean instance, so a raw scalar never
     * matches here.
     */
    private synchronized int _findWrappedValueIndex(Object wo) {
        int size = wrappedValues.size();

        for (int i = 0; i < size; i++) {
            Object elem = wrappedValues.get(i);
            if (elem instanceof ConcreteJavaBeanObjectBase) {
                ConcreteJavaBeanObjectBase cjb = (ConcreteJavaBeanObjectBase)elem;
                if (wo == cjb.beanInstance) return i;
            }
        }
        return -1;
    }
}
