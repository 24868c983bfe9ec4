package oracle.adfmf.dc.bean;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.logging.Level;

import oracle.adfmf.dc.JavaBeanObject;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.api.JSONSerializable;
import oracle.adfmf.framework.event.DataChangeListener;
import oracle.adfmf.framework.event.DataChangeProvider;
import oracle.adfmf.framework.event.DataChangeSupport;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.exception.AdfInvocationRuntimeException;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.misc.ISO8601DateTimeUtil;
import oracle.adfmf.util.AttributeInfo;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/*
 * A base class encapsulating the access behavior associated with Java bean instances.
 */
public class ConcreteJavaBeanObjectBase
    extends JavaBeanObject
    implements DataChangeProvider, DataChangeListener, JSONSerializable
{
    protected final Class beanClass;
    protected final Object beanInstance;
    protected String providerKey = null;
    protected DataChangeSupport dataChangeSupport = null;
    
    // the GenericType wrapping this bean, if any.  This may be the 
    // container that wraps arrays or lists that in turn wrap this element, 
    // or the new ConcreteJava<x>Object that wraps property values of 
    // this element
    protected GenericType parent = null;
    
    // Wrappers for property values of this element, keyed by accessor name
    protected Map wrappedAccessors = new HashMap();

    /**
    * Creates a new instance of a ConcreteJava*Object corresponding to this
    * type of bean.
    * Also sets up bi-directional parent relationships & property change listeners
    * @param parent The ConcreteJava*Object whose accessor is being called
    * @param beanClass the Java class of this bean instance
    * @param beanInstance the instance of the Java bean itself
    * @return ConcreteJavaBeanObjectBase instance or subclass
    */
    public static ConcreteJavaBeanObjectBase newInstance(ConcreteJavaBeanObjectBase parent,
                                                         Class beanClass, Object beanInstance)
    {
        return newInstance(parent, null, beanClass, beanInstance, false /* applyDefaultValues */);
    }

    /**
     * Creates a new instance of a ConcreteJava*Object corresponding 
     * to this type of bean. 
     * Also sets up bi-directional parent relationships & property change listeners
     * @param parent The ConcreteJava*Object whose accessor is being called 
     * @param accessorName the name of the accessor on parent on which newInstance is
     * is being called to populate this object 
     * @param beanClass the Java class of this bean instance
     * @param beanInstance the instance of the Java bean itself
     * @return ConcreteJavaBeanObjectBase or appropriate subclass instance
     */
    public static ConcreteJavaBeanObjectBase newInstance(ConcreteJavaBeanObjectBase parent,
                                                         String accessorName,
                                                         Class beanClass, Object beanInstance)
    {
        return newInstance(parent, accessorName, beanClass, beanInstance, false);
    }


    /**
     * Create an instance of a ConcreteJava*Object corresponding 
     * to this type of bean. Will return the ConcreteJava equivalent 
     * of the Class provided (may be a collection wrapper, or a
     * user bean wrapper according to whether the Java class corresponds
     * to a collection or other user bean type.  
     * Also sets up bi-directional parent relationships & property change listeners
     * @param parent - the ConcreteJava*Object whose getAccessor() returned  
     * this instance.
     * @param accessorName - the name of the accessor on parent, may be null
     * @param beanClass - the Java class to be wrapped.  May be null, in which case
     * Object is used
     * @param beanInstance - an instance of the JavaBean
     * @param applyDefaultValues - whether to recursively apply default values to all child beans
     * @return the ConcreteJava*Object instance corresponding to beanClass
     */
    public static ConcreteJavaBeanObjectBase newInstance(ConcreteJavaBeanObjectBase parent,
                                                         String accessorName,
                                                         Class beanClass, Object beanInstance,
                                                         boolean applyDefaultValues)
    {
        ConcreteJavaCollectionObject cjco = null;
        ConcreteJavaBeanObjectBase cjbo = null;
        String pkey = null;

        if ( beanClass == null )
        {   // fall back to Object when no class is known
            // A null class falls through to the Map, List or single-bean branches, never the array
            // branch. Under a non-collection parent it becomes an Object[] of length 1.
            beanClass = Object.class;
        }

        // use the parent's providerKey if it has one, otherwise
        // the accessor name
        pkey = parent != null && parent.getProviderKey() != null ? 
               parent.getProviderKey() : accessorName;

        if ( beanClass.isArray() )
        {   // either an array was passed or accessor was registered with this class
            cjco = new ConcreteJavaArrayObject(beanClass, beanInstance);
            // The value returned to the caller is the wrapper of element 0, not the array wrapper.
            // Parent and key are set on the array wrapper, which owns that element.
            cjbo = (ConcreteJavaBeanObjectBase)cjco.getAttribute(0);
            // propagate providerKey to contained element
            cjco.setParent(parent);
            cjco.setProviderKey(pkey);
        }
        else if ( beanInstance instanceof List )
        {
            // list could also be because class returned is a list, but instance is different
            cjco = new ConcreteJavaListObject(beanClass, beanInstance);
            cjbo = (ConcreteJavaBeanObjectBase)cjco.getAttribute(0);
            // propagate providerKey to contained element
            cjco.setParent(parent);
            cjco.setProviderKey(pkey);
        }
        else if ( beanInstance instanceof Map )
        {
            cjbo = new ConcreteJavaMapObject(beanClass, beanInstance);
            cjbo.setParent(parent);
        }
        else
        {   // this must be a non-collection bean, or a bean wrapper corresponding to a 
            // standard type
            if ( parent != null )
            {
                if ( !parent.isCollection() )
                {   // wrap the single element in a one-element array and build that instead
                    Object wrappedElement = beanInstance;
                    // Worked example: a Foo bean under a non-collection parent becomes a Foo[] of
                    // length 1, so the nested call takes the array branch and returns the wrapper
                    // of element 0, with the array wrapper as the link to the parent.
                    beanInstance = Array.newInstance(beanClass, 1);
                    beanClass = beanInstance.getClass();
                    ((Object[])beanInstance)[0] = wrappedElement;
                    // The nested call passes the accessor name on, so its provider key falls back
                    // to that name and the wrapper is registered under it, replacing any earlier
                    // one.
                    return new ConcreteJavaBeanObjectBase.Builder(parent, beanClass, beanInstance)
                      .setAccessorName(accessorName)
                      .setApplyDefaultValues(applyDefaultValues).build();
                }
            }

            cjbo = new ConcreteJavaBeanObject(beanClass, beanInstance, applyDefaultValues);
            cjbo.setParent(parent);
        }
        
        if ( parent != null )
        {
            // Collection parents keep no per-accessor wrappers. When there is a collection
            // wrapper, it is the one registered, because it is the outermost object handed to the
            // parent.
            if ( !parent.isCollection() )
            {   // replace any earlier wrapper registered for this accessor
                parent.disposeWrapperAccessor(accessorName, cjco != null ? cjco : cjbo);
            }
        }
                         
        // data change frameworks wiring
        if ( EmbeddedUtility.producesChangeEvents(beanInstance) && EmbeddedUtility.consumesChangeEvents(cjbo) )
        {
            attachFrameworkListeners(beanInstance, cjbo);
        }
        if ( cjco != null )
        {
            if ( EmbeddedUtility.producesChangeEvents(cjco) && EmbeddedUtility.consumesChangeEvents(parent) )
            {
                attachFrameworkListeners(cjco, parent);
            }
        }
        else
        {
            if ( EmbeddedUtility.producesChangeEvents(cjbo) && EmbeddedUtility.consumesChangeEvents(parent) )
            {
                attachFrameworkListeners(cjbo, parent);
            }
        }
        
        return cjbo;
    }

    protected ConcreteJavaBeanObjectBase(Class beanClass, Object beanInstance)
    {
        this.beanClass = beanClass;
        this.beanInstance = beanInstance;
    }
    
    public Object getInstance()
    {
        return beanInstance;
    }

    protected boolean isCollection()
    {
        return false;
    }

    // Registers newAccessor as the wrapper for the named accessor, disposing
    // any wrapper previously registered under that name.
    protected void disposeWrapperAccessor( String name, Object newAccessor)
    {
        if ( name == null )
            return;
        // The lock guards the HashMap, which has no locking of its own. The earlier wrapper is
        // disposed before the new one takes its name. A null name registers nothing.
        synchronized ( wrappedAccessors )
        {
            if ( wrappedAccessors.containsKey(name))
            {
                ConcreteJavaBeanObjectBase oldAccessor = (ConcreteJavaBeanObjectBase)wrappedAccessors.get(name);
                oldAccessor.dispose();
            }
            wrappedAccessors.put(name, newAccessor);
        }
    }

    public Object invokeMethod(String methodName, Class[] paramTypes, Object[] params) 
    {
            try
            {
                // getMethod finds only public methods, including inherited ones. The lookup needs
                // exact parameter types, which are then used to coerce the arguments.
                Method method = beanClass.getMethod(methodName, paramTypes);
                
                // convert parameters if needed
                Object[] coercedObjects = EmbeddedUtility.coerce(paramTypes, params);
                
                Object result = method.invoke(beanInstance, coercedObjects);
                
                Object wrappedResult = wrapValue(methodName, result);
                
                // if the wrapper's parent is not a collection wrapper, wrap the
                // result in a one-element array instead
                if ( wrappedResult instanceof GenericType && 
                    !(((GenericType)wrappedResult).getParent() instanceof ConcreteJavaCollectionObject) )
                {
                    Object[] methodAccessorWrapper = new Object[1];
                    methodAccessorWrapper[0] = result;
                    wrappedResult = wrapValue(methodName, methodAccessorWrapper);
                }
                
                return wrappedResult;
                
            }
            catch ( InvocationTargetException ex )
            {
                logException("invokeMethod (for method: " + beanClass.getName() + '.' + methodName + ')', ex);
                // The reflective wrapper is stripped first, so the cause raised inside the bean is
                // the one reported. Since ex is typed as InvocationTargetException, the matching
                // overload logs the target exception's class.
                throw wrapThrowable(Utility.getCoreThrowableCause(ex));
            }
            catch ( Throwable t )
            {
                logException("invokeMethod (for method: " + beanClass.getName() + '.' + methodName + ')', t);
                throw wrapThrowable(t);
            }
    }

    protected void logException(String methodName, Throwable t)
    {
        if ( Utility.FrameworkLogger.isLoggable(Level.INFO))
        {
            Trace.logInfo(Utility.FrameworkLogger, ConcreteJavaBeanObjectBase.class, 
                          "logException", "oracle.adfmf.resource.CDCErrorBundle", 
                          "ADF-MF-11078", new Object[] {
                          t.getClass().getName() });
            Trace.log(Utility.FrameworkLogger, Level.FINE, ConcreteJavaBeanObjectBase.class,
                      "logException", "Original Exception message: {0}", new Object[] { t.getLocalizedMessage() });
        }
    }

    protected void logException(String methodName, InvocationTargetException ex)
    {
        if ( Utility.FrameworkLogger.isLoggable(Level.INFO))
        {
            Trace.logInfo(Utility.FrameworkLogger, ConcreteJavaBeanObjectBase.class,
                          methodName, "oracle.adfmf.resource.CDCErrorBundle", 
                          "ADF-MF-11078", new Object[] {
                          ex.getTargetException().getClass().getName() });
            Trace.log(Utility.FrameworkLogger, Level.FINE, ConcreteJavaBeanObjectBase.class,
                      "logException", "Original Exception message: {0}", 
                      new Object[] { ex.getTargetException().getLocalizedMessage() });
        }
    }

    protected AdfException wrapThrowable(Throwable t)
    {
        if ( t instanceof AdfException )
            return (AdfException)t;
        else    
            return new AdfInvocationRuntimeException(t, "ERROR", "BEAN", -1);
    }


    // Give back a wrapper that we know how to handle nicely and respect
    // original persistence behavior
    protected Object wrapValue(String name, Object value)
    {
        Object wrappedValue = null;
        
        // Null, standard types and date types are returned as they are, with no wrapper.
        if ( value == null ||
             Utility.isStandardType(value.getClass()) ||
             ISO8601DateTimeUtil.isDateType(value.getClass()) )
        {
            wrappedValue = value;
        }
        else if ( isScalarDCType(value.getClass()) )
        {   // ensure we recogize scalar types to avoid trying to introspect
            // into them or making a wrapper that won't persist well
            wrappedValue = value.toString();
        }
        else
        {
            wrappedValue = ConcreteJavaBeanObjectBase.newInstance(this, name, value.getClass(), value);
        }

        return wrappedValue;
    }
    
    private static final Set<Class> scalarDCTypes = new HashSet<Class>();
    static
    {
        scalarDCTypes.add(BigDecimal.class);
        scalarDCTypes.add(BigInteger.class);
        scalarDCTypes.add(Currency.class);
        scalarDCTypes.add(Locale.class);
        scalarDCTypes.add(Random.class);
        scalarDCTypes.add(Timer.class);
    }
    private static boolean isScalarDCType( Class c )
    {
        return scalarDCTypes.contains(c);
    }
    
    // Methods inherited from JavaBeanObject that need to be overridden/
    // or don't make sense to be implemented automatically
    
    public Object getProviderKeyValue(String name)
    {
        return Utility.attemptToGetPropertyValue(beanInstance, name);
    }    
    
    public int getAttributeCount()
    {
        throw new UnsupportedOperationException();
    }

    public int getAttributeInfoCount()
    {
        throw new UnsupportedOperationException();
    }

    public Object getAttribute(int i)
    {
        throw new UnsupportedOperationException();
    }

    public Object getAttribute(String name)
    {
        throw new UnsupportedOperationException();
    }
    
    public Object getAttribute(String name, int index)
    {
        throw new UnsupportedOperationException();
    }

    public Object getAttribute(String namespace, String name)
    {
        throw new UnsupportedOperationException();
    }

    public void setAttribute(String name, Object value)
    {
        // Unlike the other attribute methods, setting is passed on to the inherited
        // implementation.
        super.setAttribute(name, value);
    }

    public int getAttributeCount(String name)
    {
        throw new UnsupportedOperationException();
    }

    public AttributeInfo getAttributeInfo(String name)
    {
        throw new UnsupportedOperationException();
    }

    public AttributeInfo getAttributeInfo(int i)
    {
        throw new UnsupportedOperationException();
    }

    public Class getAttributeType(String name)
    {
        throw new UnsupportedOperationException();
    }

    public boolean isUpdateable(String name)
    {
        // Every attribute reports as not updateable through this wrapper.
        return false;
    }

    public String getNamespace()
    {
        throw new UnsupportedOperationException();
    }

    public String getName()
    {
        return getId();
    }

    // GenericType methods

    public String getType()
    {
        return beanClass.getName();
    }

    public Object getDataProvider()
    {
        return beanInstance;
    }

    public GenericType getParent()
    {
        return parent;
    }

    /**
     * Returns true if the attribute's type is an array or a java.util.Collection.
     */
    public boolean isAttributeCollection( String name )
    {
        // The answer depends on getAttributeType, which throws here unless a subclass overrides
        // it.
        Class type = getAttributeType(name);
        if ( !type.isArray() && !Collection.class.isAssignableFrom(type) )
        {
           return false;
        }
        else
        {
            return true;
        }
    }
    public boolean isComplexType()
    {
        return true;
    }

    public void copy(GenericType gt, boolean shallow)
    {
        throw new UnsupportedOperationException();
    }

    public GenericType copy()
    {           
        try
        {
            Method cloneMethod = Utility.getMethod(beanInstance, "clone", new Class[0]);
            if ( cloneMethod == null )
            {
                throw new UnsupportedOperationException(
                    "GenericType copy() - clone() method not found on bean instance");
            }
            Object copy = cloneMethod.invoke(beanInstance); 
            // The copy gets no parent, so it starts detached from any wrapper tree and from its
            // listeners.
            return ConcreteJavaBeanObjectBase.newInstance(null, this.beanClass, copy);
        }
        catch (Exception ex)
        {
            if ( Utility.FrameworkLogger.isLoggable(Level.INFO) )
            {
                Trace.logInfo(Utility.FrameworkLogger,
                              ConcreteJavaBeanObjectBase.class, "copy",
                              "Encountered a problem copying {0}", 
                              new Object[] { getName() });
            }
            throw new AdfException(ex);
        }
    }

    public void setParent(GenericType parent)
    {
    		this.parent = parent;
    }

    // JavaCollection convenience methods
    // these ones are unsupported by architecture choice.  This ConcreteJavaBeanObject
    // wraps a single element, not a collection.
    public int addChildren(String accessorName, List children)
    {
        // Nothing is stored; the size of the given list is returned, and a null list throws
        // NullPointerException.
        return children.size();
    }
    
    public Object insertChild(String accessorName, int index, Object child)
    {
        throw new UnsupportedOperationException();
    }

    public Object removeChild(String accessorName, int index)
    {
        throw new UnsupportedOperationException();
    }

    // return the index of an element as if it were registered to accessorName
    public int indexOfChild(String accessorName, Object child)
    {
        // if this element is  a child of this object, do normal handling
        // otherwise, if it's a child of someone else, tell that someone else to
        // carry on
        synchronized (this)
        {
            // child must be a ConcreteJavaBeanObjectBase, otherwise a ClassCastException is
            // thrown. A child parented elsewhere is answered by its own parent, and an unparented
            // one gives -1.
            ConcreteJavaBeanObjectBase cjbo = (ConcreteJavaBeanObjectBase)child;
            if ( cjbo.getParent() != this )
            {
                GenericType reparented = cjbo.getParent();
                if ( reparented != null )
                {   // delegate to the child's actual parent
                    return reparented.indexOfChild(accessorName, cjbo);
                }
                else
                {   // this is an unparented item
                    return -1;
                }
            }
            return _indexOfChildImpl(accessorName, child );
        }
    }
    
    protected int _indexOfChildImpl(String accessorName, Object child )
    {
        // With no override, every lookup answers -1.
        return -1;
    }

    // Unsupported methods from JavaBeanObject
    protected void registerAttributes()
    {
        throw new UnsupportedOperationException();
    }

    protected void registerAccessorAttribute()
    {
        throw new UnsupportedOperationException();
    }

    protected void registerMethodAccessors()
    {
        throw new UnsupportedOperationException();
    }

    public String toString()
    {
        if (beanInstance != null)
            return beanInstance.toString();
        return super.toString();
    }

    public String getProviderKey()
    {
        return providerKey;
    }

    public void setProviderKey(String name)
    {
        // A key set on an element is copied up to its containing collection wrapper, keeping both
        // in step. Other parent types are left alone.
        if ( parent != null )
        {
            if ( parent instanceof ConcreteJavaCollectionObject )
            {   // keep the containing collection's key in step
                ((ConcreteJavaCollectionObject)parent).setProviderKey(name); 
            }
        }
        providerKey = name;
    }

    protected void registerAnyOperations()
    {
        throw new UnsupportedOperationException();
    }
    
    // DataChangeProvider/PropertyChangeListener/ProviderChangeListener
    
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        getDataChangeSupport().addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        getDataChangeSupport().removePropertyChangeListener(listener);
    }
    
    public void addProviderChangeListener(ProviderChangeListener listener)
    {
        getDataChangeSupport().addProviderChangeListener(listener);
    }
    
    public void removeProviderChangeListener(ProviderChangeListener listener)
    {
        getDataChangeSupport().removeProviderChangeListener(listener);
    }
    
    public boolean hasPropertyChangeListeners()
    {
        return getDataChangeSupport().hasPropertyChangeListeners();
    }
    
    public boolean hasProviderChangeListeners()
    {
        return getDataChangeSupport().hasProviderChangeListeners();
    }
    
    public boolean hasAnyChangeListeners()
    {
        return getDataChangeSupport().hasAnyChangeListeners();
    }
    
    public void propertyChange(PropertyChangeEvent pce)
    {
      firePropertyChange(pce);
    }

    public void providerChange(ProviderChangeEvent pce)
    {
        fireProviderChange(pce);
    }

    public void firePropertyChange(PropertyChangeEvent event)
    {
        // The event is issued again with this wrapper as source, keeping name, values and
        // timestamp, so listeners higher up see the wrapper rather than the raw bean.
        getDataChangeSupport().firePropertyChange(new PropertyChangeEvent(this, 
                                                                          event.getPropertyName(), 
                                                                          event.getOldValue(),
                                                                          event.getNewValue(),
                                                                          event.getTimestamp()
                                                                          ));
    }
    
    public void fireProviderChange(ProviderChangeEvent pce)
    {
        // Provider events are passed on as received, with the original source kept.
        getDataChangeSupport().fireProviderChange(pce);
    }

    protected DataChangeProvider getDataChangeSupport()
    {
        // Support is created lazily and without locking. Any listener query, including the has*
        // checks, creates it.
        if (dataChangeSupport == null)
        {
            dataChangeSupport = new DataChangeSupport(this);
        }
        return dataChangeSupport;
    }
    
    // in some cases we need to add a listener generically 
    // without knowing either object's concrete type
    protected static void attachFrameworkListeners( Object source, Object listener )
    {
        // The add methods are called by name, so neither object needs a known listener type.
        if ( source == null || listener == null ) return;
        
        // add a property change listener
        Utility.invokeIfPossible( 
                                source, 
                                "addPropertyChangeListener", 
                                new Class[] {PropertyChangeListener.class}, 
                                new Object[] {listener});

        // add a provider change listener
        Utility.invokeIfPossible(
                                source, 
                                "addProviderChangeListener", 
                                new Class[] {ProviderChangeListener.class}, 
                                new Object[] {listener});
   }
    
   // Derives the element type of the array or collection accessor named
   // accessorName on parent; returns null if it cannot be determined
   public static Class deriveAccessorChildType(ConcreteJavaBeanObjectBase parent, String accessorName)
   {
        // getAttributeType throws UnsupportedOperationException in this class, so a subclass must
        // supply it. parent must not be null.
        Class declaredChildType = parent.getAttributeType(accessorName);
        if ( declaredChildType.isArray() )
        {   // return the contained type
            declaredChildType = declaredChildType.getComponentType();
        }
        else if ( Collection.class.isAssignableFrom(declaredChildType) )
        {
            // use the generic type argument of the accessor's return type
            declaredChildType = null;
            Method accessor = 
                Utility.getReadAccessorFromPropertyName(parent.beanInstance, accessorName);
            Type returnType = accessor.getGenericReturnType();
            // Only a single type argument is used. A raw collection type yields null. For
            // List<String>, the name "java.lang.String" is loaded and String.class is returned.
            if ( returnType instanceof ParameterizedType )
            {
                ParameterizedType pType = (ParameterizedType)returnType;
                Type[] typeArgs = pType.getActualTypeArguments();
                if ( typeArgs != null && typeArgs.length == 1 )
                {   // try to get the actual type arg
                    String typeName = typeArgs [0].getTypeName();
                    try 
                    {
                        declaredChildType = Utility.loadClass(typeName);
                    } 
                    catch (ClassNotFoundException e) 
                    {
                        // A type argument that cannot be loaded surfaces as AdfException rather
                        // than ClassNotFoundException.
                        throw new AdfException( e ); 
                    }
                }
            }
        }
        else
        {   // neither an array nor a collection
            declaredChildType = null;
        }
        return declaredChildType;    
   }

    public Object toJSON() throws Exception
    {
        // A bean's own serializer is preferred over the generic helper.
        if ( beanInstance instanceof JSONSerializable )
            return ((JSONSerializable)beanInstance).toJSON();
        else
            return JSONBeanSerializationHelper.toJSON(beanInstance);
    }

    /**
     * Builder for ConcreteJava*Object instances, delegating to newInstance.
     */
    public static class Builder
    {
        private ConcreteJavaBeanObjectBase parent;
        private Class beanClass; 
        private Object beanInstance;
        /**
         * The accessor name stays null unless set, and default values are off unless requested.
         */
        private String accessorName;
        private boolean applyDefaultValues;

        public Builder(ConcreteJavaBeanObjectBase parent,
                 Class beanClass, Object beanInstance)
        {
            this.parent = parent;
            this.beanClass = beanClass; 
            this.beanInstance = beanInstance;
        }

        public Builder setAccessorName(String accessorName)
        {
            this.accessorName = accessorName;
            return this;
        }

        public Builder setApplyDefaultValues(boolean applyDefaultValues)
        {
            this.applyDefaultValues = applyDefaultValues;
            return this;
        }
        
        public ConcreteJavaBeanObjectBase build()
        {
            return newInstance(parent, accessorName, beanClass, 
                                     beanInstance, applyDefaultValues);
        }
    }
}
