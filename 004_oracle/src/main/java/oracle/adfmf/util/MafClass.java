package oracle.adfmf.util;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.adfmf.framework.exception.AdfException;

/**
 * Support for metadata information about a Class's methods and fields.
 */
public final class MafClass
{
  // caller should use getInstance() instead
  private MafClass(Class<?> clazz)
  {
    _class = clazz;
  }

  /**
   * Cache entries are soft references, so an instance may be collected under memory pressure and
   * rebuilt on the next call, losing its cached metadata. Two threads that miss at the same time
   * may each create and store an instance; the last put wins.
   */
  public static MafClass getInstance(Class<?> clazz)
  {
    SoftReference<MafClass> ref = _sInstanceCache.get(clazz);
    MafClass result = (ref == null) ? null : ref.get();
    if (result == null)
    {
      result = new MafClass(clazz);
      ref = new SoftReference<MafClass>(result);
      _sInstanceCache.put(clazz, ref);
    }
    return result;
  }

  /**
   * @return The Class that this MafClass has been created for.
   */
  public Class<?> getWrappedClass()
  {
    return _class;
  }

  /**
   * Returns the declared fields in the wrapped class. This method will not retrieve the superclass' fields.
   *
   * @param fieldName the name of the field to find
   * @return the Field that was found in the wrapped class or null if no matching field was found. This method will ignore
   *         case differences when matching the name.
   */
  public Field getCaseInsensitiveDeclaredFieldInClass(String fieldName)
  {
    Field result = null;

    // A null name returns null without building the field map.
    if (fieldName != null)
    {
      Map<String, Field> declaredFieldsMap = _getDeclaredFieldsMap();
      // An exact name match takes priority over fields that differ only in case. When several
      // fields differ from the name only in case, HashMap iteration order decides which one is
      // returned.
      result = declaredFieldsMap.get(fieldName); // try exact match

      if (result == null) // if didn't find it, try again with differing case
      {
        for (Field field : declaredFieldsMap.values())
        {
          if (field.getName().equalsIgnoreCase(fieldName))
          {
            result = field;
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * @see #getCaseInsensitiveDeclaredFieldInClass(String)
   */
  public boolean isFieldTransient(String fieldName) throws NoSuchFieldException
  {
    boolean result = false;

    Field field = getCaseInsensitiveDeclaredFieldInClass(fieldName);
    if (field != null)
      result = Modifier.isTransient(field.getModifiers());
    else
      throw new NoSuchFieldException(fieldName);

    return result;
  }

  /**
   * @see #getCaseInsensitiveDeclaredFieldInClass(String)
   * @throws AdfException when NoSuchFieldException is thrown
   */
  public boolean isFieldTransientIfExists(String fieldName)
  {
    boolean result;
    try
    {
      // doesFieldExist is checked first, so a missing field returns false. The catch exists only
      // because isFieldTransient declares NoSuchFieldException.
      result = doesFieldExist(fieldName) && isFieldTransient(fieldName);
    }
    catch (NoSuchFieldException e)
    {
      throw new AdfException(e);
    }
    return result;
  }

  /**
   * @see #getCaseInsensitiveDeclaredFieldInClass(String)
   */
  public boolean doesFieldExist(String fieldName)
  {
    boolean result = getCaseInsensitiveDeclaredFieldInClass(fieldName) != null;
    return result;
  }

  /**
   * @see #getCaseInsensitiveDeclaredFieldInClass(String)
   */
  public boolean doesTransientFieldExist(String fieldName)
  {
    boolean result = false;
    Field field = getCaseInsensitiveDeclaredFieldInClass(fieldName);
    if (field != null && Modifier.isTransient(field.getModifiers()))
      result = true;
    return result;
  }

  /**
   * Method equivalent to {@link Class#getMethod(String, Class...)} except that this method can obtain information about the
   * superclass methods as well.
   *
   * @param methodName The name of the method to return.
   * @param paramTypes The type of parameters expected. Note that if parameters of a subtype are present then that is ok with
   * this method. See {@link Class#getMethod(String, Class...)} for more information.

   * @return True if the method was found and false otherwise.
   */
  public boolean doesMethodExist(String methodName, Class<?>[] paramTypes)
  {
    boolean result = getMethodIfExists(methodName, paramTypes) != null;
    return result;
  }

  /**
   * Identical to {@link Class#getMethod(String, Class...)} except that this method may obtain information about the
   * superclass methods as well and will return a null value if no method was found.
   *
   * @param methodName The name of the method to return
   * @param paramTypes The type of parameters expected. Note that if parameters of a subtype are present then that is ok with
   * this method.
   * @return The method if found or null if the method was not found.
   */
  public Method getMethodIfExists(String methodName, Class<?>[] paramTypes)
  {
    Method result = null;

    // methodName must not be null. A null paramTypes matches only no-argument methods, and an
    // empty array matches them through the length check. Parameters match by assignability, e.g. a
    // declared Object parameter accepts String. The first fitting method wins, in
    // getDeclaredMethods order, which is unspecified.
    for (Method method : _getDeclaredMethods())
    {
      if (methodName.equals(method.getName()))
      {
        int methodParamCount = method.getParameterTypes().length;
        // both method and arg list have no parameters
        if (paramTypes == null && methodParamCount == 0)
        {
          result = method;
          break;
        }
        // if number of parameters is equal to declared method
        if (paramTypes != null && paramTypes.length == methodParamCount)
        {
          int i = 0;
          boolean mismatch = false;
          for (Class<?> pType : method.getParameterTypes())
          {
            // for each parameter index, check if the declared parameter can be assigned the parameter
            // type in the passed in array
            if (!pType.isAssignableFrom(paramTypes[i++]))
            {
              mismatch = true;
              break;
            }
          }
          if (!mismatch) // all parameters matched
          {
            result = method;
            break;
          }
        }
      }
    }
    // check the superclass
    if (result == null && !_class.isInterface() && !Object.class.equals(_class))
    {
      result = getInstance(_class.getSuperclass()).getMethodIfExists(methodName, paramTypes);
    }
    return result;
  }

  /**
   * Returns the cached array itself, so a change made by one caller is seen by all later callers.
   */
  public Method[] getPublicMethods()
  {
    return _getPublicMethods();
  }

  /**
   * Return the variable name of the method we believe to be a getter of that variable.
   *
   * @param method The method to find the variable for.
   * @return The name of the variable the method most likely is there to get.
   */
  public String getGetterVariable(Method method)
  {
    // Created lazily with double-checked locking. The volatile field lets other threads see the
    // map only after it is constructed.
    if (_getterVariables == null)
    {
      synchronized (this)
      {
        if (_getterVariables == null)
        {
          _getterVariables = new ConcurrentHashMap<Method, String>();
        }
      }
    }
    String result = _getterVariables.get(method);
    if (result == null) // unknown
    {
      // ConcurrentHashMap cannot hold null values, so a method with no variable is stored as
      // NO_VARIABLE to avoid recomputing it.
      result = Utility.getGetterVariable(method);
      if (result == null)
        _getterVariables.put(method, NO_VARIABLE); // negative result
      else
        _getterVariables.put(method, result); // positive result
    }
    else if (result == NO_VARIABLE)
    {
      // The sentinel is compared by reference and turned back into null, the public answer for no
      // variable.
      result = null;
    }
    return result;
  }

  /**
   * Return the variable name of the method we believe to be a setter of that variable.
   *
   * @param method The method to find the variable for.
   * @return The name of the variable the method most likely is there to set.
   */
  public String getSetterVariable(Method method)
  {
    // Same caching scheme as getGetterVariable, applied to setters.
    if (_setterVariables == null)
    {
      synchronized (this)
      {
        if (_setterVariables == null)
        {
          _setterVariables = new ConcurrentHashMap<Method, String>();
        }
      }
    }
    String result = _setterVariables.get(method);
    if (result == null) // unknown
    {
      result = Utility.getSetterVariable(method);
      if (result == null)
        _setterVariables.put(method, NO_VARIABLE); // negative result
      else
        _setterVariables.put(method, result); // positive result
    }
    else if (result == NO_VARIABLE)
    {
      result = null;
    }
    return result;
  }

  /////////////////////////////////////////////////////////////////////////////////
  //                                Private Methods                              //
  /////////////////////////////////////////////////////////////////////////////////

  private synchronized Map<String, Field> _getDeclaredFieldsMap()
  {
    if (_declaredFieldsMap == null)
    {
      Field[] fields = _class.getDeclaredFields();
      // A capacity equal to the field count with load factor 1 avoids rehashing: 5 fields give a
      // table of 8 with a threshold of 8.
      _declaredFieldsMap = new HashMap<String, Field>(fields.length, 1);

      for(Field field: fields)
        _declaredFieldsMap.put(field.getName(), field);
    }
    return _declaredFieldsMap;
  }

  private synchronized Method[] _getDeclaredMethods()
  {
    if (_declaredMethods == null)
      _declaredMethods = _class.getDeclaredMethods();
    return _declaredMethods;
  }

  private synchronized Method[] _getPublicMethods()
  {
    if (_publicMethods == null)
      _publicMethods = _class.getMethods();
    return _publicMethods;
  }

  /////////////////////////////////////////////////////////////////////////////////
  //                                Variables                                    //
  /////////////////////////////////////////////////////////////////////////////////

  private Class<?> _class;
  private Map<String, Field> _declaredFieldsMap;
  private Method[] _declaredMethods;
  private Method[] _publicMethods;

  /** Cache of getter to variable name mapping. */
  private volatile Map<Method, String> _getterVariables;
  /** Cache of setter to variable name mapping. */
  private volatile Map<Method, String> _setterVariables;

  /** Keep track of a cache of instances so that objects with the same reflection metadata are only instantiated once. */
  private static final Map<Class<?>, SoftReference<MafClass>> _sInstanceCache = new ConcurrentHashMap<Class<?>, SoftReference<MafClass>>();
  /** A string that represents no instance variable being associated with a given method in the variable caches. */
  private static final String NO_VARIABLE = "%%NoVariable%%";
}
