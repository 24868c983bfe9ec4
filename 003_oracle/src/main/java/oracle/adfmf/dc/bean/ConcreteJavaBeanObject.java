package oracle.adfmf.dc.bean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.amx.event.RangeChangeEvent;
import oracle.adfmf.amx.event.RangeChangeListener;
import oracle.adfmf.dc.DefaultValues;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.util.AttributeInfo;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

//
// There are two different types of members we deal with
// 1.  Accessor Objects (getFoo())
// 2.  Methods (performSomething())
//
// Accessor objects are reached through getAttribute() and they appear in the
// getAttributeCount() count as well.
//
// Methods (which may require parameters and return a result) are reached
// through invokeMethod().
//
public class ConcreteJavaBeanObject extends ConcreteJavaBeanObjectBase
  implements RangeChangeListener
{
  /**
   * Filled once on first use and indexed by getAttribute(int) and getAttributeInfo(int). Positions
   * follow getMethods(), whose order the JDK does not specify.
   */
  private List<String> accessorNames = null;

  /**
   * Each default goes through setAttribute, so it is coerced to the property type, and non-fatal
   * validation errors are still raised after the value is stored.
   */
  protected void applyDefaultValues () {
      Map defaultValues = DefaultValues.getDefaults(beanClass.getName() );
      if(defaultValues != null) {
          Iterator it = defaultValues.keySet().iterator();
          while(it.hasNext() ) {
              String key = (String)it.next();
              Object value = DefaultValues.getDefaultValue(defaultValues, key);
              setAttribute(key,value);
          }
      }
  }

  protected ConcreteJavaBeanObject(Class beanClass,
                                   Object beanInstance)
  {
      this(beanClass, beanInstance, false);
  }


  protected ConcreteJavaBeanObject(Class beanClass,
                                   Object beanInstance,
                                   boolean applyDefaultValues)
  {
    super(beanClass, beanInstance);

    // Defaults are applied only after the base constructor has set beanClass and beanInstance.
    if(applyDefaultValues)
        applyDefaultValues();

    

  }


  /**
   * Returns null when there is no bean instance. A getter's own exception is unwrapped before it
   * is rethrown wrapped.
   */
  private Object getAccessorValue(String name) {
    try
    {
          Object result = null;
          if (beanInstance != null)
          {
              Method getAccessor =
              Utility.getReadAccessorFromPropertyName(beanInstance, name);
              result = getAccessor.invoke(beanInstance);
          }
          return result;
      }
      catch (InvocationTargetException ex)
      {
          logException("getAccessorValue (for accessor: " + beanClass.getName() + "." + name + ")", ex);
          throw wrapThrowable(ex.getTargetException()==null?ex:ex.getTargetException());
      }
      catch (Throwable t)
      {
          logException("getAccessorValue (for accessor: " + beanClass.getName() + "." + name + ")", t);
          throw wrapThrowable(t);
      }
  }
  
  private List<String> getAccessorNames()
  {
    if (accessorNames == null)
    {
      // Get the accessor names once and cache them
      accessorNames = new ArrayList<String>();
      // Only public methods are considered
      Method[] methods = beanClass.getMethods();
      for (int i = 0; i < methods.length; i++)
      {
         Method method = methods[i];
         if (Modifier.isPublic(method.getModifiers())) {
             String variable = Utility.getGetterVariable(method);
             if (variable != null && variable.length()>0)
                accessorNames.add(variable);
         }
      }
    }
    return accessorNames;
  }

    /**
     * Listeners are removed only when both the instance and a parent exist. The wrapped accessors
     * are disposed and cleared under their own lock in every case.
     */
    public void dispose()
    {
      if(beanInstance!=null && parent!=null) {
              // Careful that we're not firing events into a situation where a model has already been destroyed
          Utility.invokeIfPossible(beanInstance, "removePropertyChangeListener",
                  new Class[] { PropertyChangeListener.class },
                  new PropertyChangeListener[] { this });
          Utility.invokeIfPossible(beanInstance, "removeProviderChangeListener",
              new Class[] { ProviderChangeListener.class }, new ProviderChangeListener[] { this });
      } 
      synchronized(wrappedAccessors) {
      // clean up the old accessors, if any
      Iterator iWrappedAccessors = wrappedAccessors.values().iterator();
      while (iWrappedAccessors.hasNext()){
         ConcreteJavaBeanObjectBase acc = (ConcreteJavaBeanObjectBase)iWrappedAccessors.next();
          acc.dispose();
      }
      wrappedAccessors.clear();
      }
    }

  public Object insertChild(String accessor, int place,
                            Object child)
  {
    // Special care needs to be taken when you add an
    // object - this has to be added through the wrapped
    // accessor - you cannot just add it through the accessor
    // itself.
    // Since in JavaBeans you "get" the collection accessor
    // and just add to it, you never set the collection itself.
    // So, building the tree we get the accessor once and this
    // returns the wrapped accessor we support in the tree.
    // So we need to take our child and stick it directly into
    // the wrapped accessor.
    
    if (!wrappedAccessors.containsKey(accessor))
    {
      // Force construction of the wrapped one
      getAttribute(accessor);
    }
    ConcreteJavaCollectionObject cjco = 
        (ConcreteJavaCollectionObject)wrappedAccessors.get(accessor);
    if (cjco == null) {
        if (Utility.FrameworkLogger.isLoggable(Level.INFO))
            Trace.logInfo(Utility.FrameworkLogger, ConcreteJavaBeanObject.class,"insertChild","Unable to locate accessor collection for {0}; child object not inserted",new String[] {accessor});
        return null;
    }
    return cjco.insertChild(accessor, place, child);
  }

  /**
   * getMethod needs the exact declared parameter types, so coercion of the values happens only
   * after the method is found.
   */
  public Object invokeMethod(String methodName, Class[] paramTypes, Object[] params)
  {
      try
      {
          Method method =
        beanClass.getMethod(methodName, paramTypes);
          
        // if the parameter types may not match exactly coerce
        params = EmbeddedUtility.coerce(paramTypes,params);
          Object result = method.invoke(beanInstance, params);
          
          Object wrappedResult = wrapValue(methodName,result);
          
          // If it was a collection it has resolved to the collection, so we're okay
          if (wrappedResult instanceof GenericType && 
              !(((GenericType)wrappedResult).getParent() instanceof ConcreteJavaCollectionObject)) {
              Object[] methodAccessorWrapper = new Object[1];
              methodAccessorWrapper[0] = result;
              wrappedResult = wrapValue(methodName,methodAccessorWrapper);
          }
          return wrappedResult;
      }
      catch (InvocationTargetException ex) {
          logException("invokeMethod (for method: " + beanClass.getName() + "." + methodName + ")",ex);
          throw wrapThrowable(Utility.getCoreThrowableCause(ex));
      }
      catch (Throwable t) {
          logException("invokeMethod (for method: " + beanClass.getName() + "." + methodName + ")",t);
          throw wrapThrowable(t);
      }
  }

    public Object getAttribute(int i) {
        List names = getAccessorNames();
        // A negative index is not checked and makes the list lookup throw.
        if (i<names.size()) {
            String accessorName = (String)names.get(i);
            return getAttribute(accessorName);
        }
        return null;
    }

    public int getAttributeCount() {
        return getAccessorNames().size();
    }

    public Object getAttribute(String name) {
        Object value = getAccessorValue(name);
        return wrapValue(name, value);
    }

    /**
     * The index applies only to collection accessors; for any other accessor it is ignored.
     */
    public Object getAttribute(String name, int index) {
        // Return the value from the simple implementation unless it's a collection accessor
        // where we'll get the indexed value (that should count)
        Object attr = getAttribute(name);
        if (attr instanceof ConcreteJavaBeanObjectBase) {
            GenericType parent = ((ConcreteJavaBeanObjectBase)attr).getParent();
            if (parent instanceof ConcreteJavaCollectionObject) 
                return parent.getAttribute(index);
        }
        
        return getAttribute(name);
    }

    public Object getAttribute(String namespace, String name) {
        return getAttribute(name);
    }

    /**
     * ERROR and FATAL exceptions abort before the value is written. Lesser ones are rethrown only
     * after the setter has run.
     */
    public void setAttribute(String name, Object value) {
      // The super call might throw a non-fatal exception. Since we really
      // want the real value in there, we hold on to the exception until
      // the value has been set.
      AdfException exToThrow = null;
      try {
          super.setAttribute(name, value);
      }
      catch (AdfException e) {
          if (e.getSeverity() == "ERROR" ||
              e.getSeverity() == "FATAL") 
              throw e;
          exToThrow = e;
      }
      try {
        Class attributeType = getAttributeType(name);
        Method setAccessor =
          Utility.getWriteAccessorFromPropertyName(beanInstance, name, attributeType);

        // Coerce the object
        value = EmbeddedUtility.coerce(attributeType, value);
        setAccessor.invoke(beanInstance, new Object[]
        { value });
      }
      catch (InvocationTargetException ex)
      {
          logException("setAttribute (for accessor: " + beanClass.getName() + "." + name + ")",ex);
          throw wrapThrowable(ex.getTargetException()==null?ex:ex.getTargetException());
      }
      catch (Throwable t)
      {
          logException("setAttribute (for accessor: " + beanClass.getName() + "." + name + ")",t);
          throw wrapThrowable(t);
      }
      if (exToThrow != null) {
          throw exToThrow;
      }
    }

    /**
     * Examples: a list of 3 returns 3, a null collection returns 0, and a String or a bean returns
     * 1.
     */
    public int getAttributeCount(String name) {
        // If this returns a basic value, i.e. a string or integer, or even
        // a JavaBeanObject, the size of the attribute as far as returning it
        // back is needed to be '1' - but we need to special case Java collections
        // and arrays which provide additional metadata through collections, but 
        // represent a single entity in the referenced accessor.
        Object attr = getAttribute(name);
        if (attr instanceof ConcreteJavaBeanObjectBase) {
            GenericType parent = ((ConcreteJavaBeanObjectBase)attr).getParent();
            if (parent instanceof ConcreteJavaCollectionObject) 
                return parent.getAttributeCount();
        }
        else if (attr==null && isAttributeCollection(name)) {
            return 0;
        }
        return 1;
    }

    public AttributeInfo getAttributeInfo(int i) {
        List names = getAccessorNames();
        if (i<names.size()) {
            AttributeInfo ai = new AttributeInfo();
            ai.setName((String)names.get(i));
            // Bean properties are always described with an empty namespace.
            ai.setNamespace("");
            ai.setType(getAttributeType(ai.getName()).getName());
            return ai;
        }
        return null;
    }

    public AttributeInfo getAttributeInfo(String name) {
        if (Utility.isNotEmpty(name)) {
            // Only names within the list of accessors are described
            List<String> names = getAccessorNames();
            if (names.contains(name)) {
                AttributeInfo ai = new AttributeInfo();
                ai.setName(name);
                ai.setNamespace("");
                ai.setType(getAttributeType(ai.getName()).getName());
                return ai; 
            }
        }
        return null;
    }

  /**
   * A bean implementing this supplies property types itself instead of having them read from
   * getter return types.
   */
  interface TypeInfoProvider {
      public Class getAttributeType(String accessor);
  }

public Class getAttributeType(String name)
{
    try
    {
        // Let the bean supply the type information itself if it can
        if (beanInstance instanceof TypeInfoProvider) {
            return ((TypeInfoProvider)beanInstance).getAttributeType(name);
        }
        
        Method getAccessor =
          Utility.getReadAccessorFromPropertyName(beanInstance, name);
        return getAccessor.getReturnType();
    }
    catch (Throwable t)
    {
      logException("getAttributeType (for accessor: "+beanClass.getName()+"."+name+")",t);
      throw new AdfException(t);
    }
  }

    /**
     * Returns false whenever either the type lookup or the setter lookup throws.
     */
    public boolean isUpdateable(String name) {
        try {
            // We simply get the attribute type and if the write accessor exists, we're basically 
            // where we should be
            Class attributeType = getAttributeType(name);
            Utility.getWriteAccessorFromPropertyName(beanInstance, name, attributeType);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public void rangeChange(RangeChangeEvent e) {
        if (getDataProvider() instanceof RangeChangeListener) {
            Utility.invokeIfPossible(getDataProvider(), "rangeChange",new Class[]{RangeChangeEvent.class },new Object[]{e});
        }
        else {
            String providerKey = e.getProviderKey();
            // The provider key must contain a '.'; "Dept.employees" gives "Dept". Without one,
            // indexOf returns -1 and substring throws.
            String dcName = providerKey.substring(0, providerKey.indexOf("."));
            AdfmfJavaUtilities.addDataControlProviders(dcName, providerKey, e.getKeyAttribute(), new Object[0],
                                                       !e.isDataExhausted(), false);
        }
    }

}
